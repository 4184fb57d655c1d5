/*
 * Tests for the section pages of the main pager. Each page is a PullToZoomListViewEx whose zoom
 * header shows one article, while each list row pairs two more. The tests cover paging on scroll,
 * a retry after a failed page, a scroll that comes before the first answer, pull-to-refresh, the
 * first page with its own header, an empty section, and the dots, title and arrow that follow the
 * current page. Expected titles and counts depend on the answers from StandIn.server().
 */
package me.zentalix.aldiyar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.zentalix.aldiyar.Views.ListViewRowItems;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * A fresh activity is set up for every test, after the server call.
     */
    MainDrawerActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        activity = Robolectric.setupActivity(MainDrawerActivity.class);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void sectionPageShowsHeaderThenRowsAndPages() throws Exception {
        PullToZoomListViewEx list = StandIn.page(activity, 1).findViewById(R.id.list);
        // The first answer for page 1 gives three rows, with one more article in the header.
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 3);
        assertEquals("الحوار الوطني يستأنف الأسبوع المقبل", text(list.getZoomView(), R.id.titleTextView));

        ListAdapter adapter = StandIn.adapter(list);
        ListViewRowItems row = (ListViewRowItems) adapter.getView(0, null, list.getPullRootView());
        StandIn.idle();
        assertEquals("تعيينات إدارية مرتقبة", text(row.findViewById(R.id.leftArticleLayout), R.id.titleTextView));
        assertEquals("قانون الانتخاب على طاولة البحث", text(row.findViewById(R.id.rightArticleLayout), R.id.titleTextView));

        // Scrolling to the end appends one row, so 3 becomes 4.
        StandIn.scrollToEnd(list);
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 4);
        View firstRow = StandIn.adapter(list).getView(0, null, list.getPullRootView());
        StandIn.idle();
        firstRow.findViewById(R.id.rightArticleLayout).performClick();
        // The intent that the click started is used to build the DetailActivity, whose pager must
        // then open at item 1 once its adapter is set.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        StandIn.waitFor(() -> detail.pager.getAdapter() != null);
        assertEquals(1, detail.pager.getCurrentItem());

        // A long pull reloads the first page and drops the appended row, going back from 4 rows to
        // 3.
        StandIn.pull(list, 600);
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 3);
    }

    @Test
    public void aFailedPageHidesItsLoaderAndIsAskedForAgain() throws Exception {
        View page = StandIn.page(activity, 1);
        PullToZoomListViewEx list = page.findViewById(R.id.list);
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 3);
        // The page that failed must be requested again, so the count still reaches 4 rows.
        StandIn.failThenScrollToEnd(page, list);
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 4);
    }

    @Test
    public void aScrollBeforeTheFirstAnswerAsksForNothing() throws Exception {
        // The pager is moved directly and scrolled at once, before the first answer comes in. That
        // stop must not ask for a page, so the bottom loader stays GONE once the three rows
        // arrive.
        activity.mViewPager.setCurrentItem(1);
        View page = activity.mSectionsPagerAdapter.getRegisteredFragment(1).getView();
        PullToZoomListViewEx list = page.findViewById(R.id.list);
        StandIn.scrollStops(list.getPullRootView());
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 3);
        assertEquals(View.GONE, page.findViewById(R.id.bottomLoader).getVisibility());
    }

    @Test
    public void firstPageUsesItsOwnAddressAndAnEmptySectionShowsTheError() throws Exception {
        PullToZoomListViewEx first = StandIn.page(activity, 0).findViewById(R.id.list);
        StandIn.waitFor(() -> StandIn.adapter(first).getCount() == 3);
        // The header on page 0 differs from the one on page 1, which shows that page 0 was loaded
        // on its own.
        assertEquals("الحكومة أمام امتحان الثقة", text(first.getZoomView(), R.id.titleTextView));

        View culture = StandIn.page(activity, 4);
        // Page 4 gets no articles, so its error text becomes visible.
        StandIn.waitFor(() -> culture.findViewById(R.id.errorTextView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void dotsTitleAndArrowFollowThePage() throws Exception {
        // The views live on the activity, so each one is looked up once and checked again after
        // every page change.
        ViewGroup dots = activity.findViewById(R.id.indicatiorLayout);
        TextView title = activity.findViewById(R.id.sectionTextView);
        View arrow = activity.findViewById(R.id.arrowButton);

        StandIn.page(activity, 1);
        // Moving to page 1 selects dot 1 and deselects dot 5, the starting page.
        assertEquals(R.drawable.selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.notseleted, shadowOf(((ImageView) dots.getChildAt(5)).getDrawable()).getCreatedFromResId());
        assertEquals("سياسة", title.getText().toString());
        assertEquals(View.VISIBLE, arrow.getVisibility());

        StandIn.page(activity, 3);
        assertEquals("رياضة", title.getText().toString());
        assertEquals(View.GONE, arrow.getVisibility());

        // Page 0 hides the section title and shows the logo in its place.
        StandIn.page(activity, 0);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logoImageView).getVisibility());
    }
}
