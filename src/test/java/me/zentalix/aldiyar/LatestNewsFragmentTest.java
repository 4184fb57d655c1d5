/*
 * Tests for the latest-news list, a PullToZoomListViewEx on the page the activity shows first. A
 * first answer fills six items, and scrolling to the end appends a page of three. A short pull
 * leaves the list alone, while a long pull reloads it from the first page. A failed page is
 * requested again on the next scroll, and an unreachable address leaves the list empty with the
 * error text shown.
 */
package me.zentalix.aldiyar;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.zentalix.aldiyar.DataObjects.NewsFeedData;
import me.zentalix.aldiyar.Views.ItemLatestNews;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LatestNewsFragmentTest {

    @Before
    public void setUp() throws Exception {
        StandIn.server();
    }

    @Test
    public void showsPagesOfLatestNewsAndRefreshesOnPull() throws Exception {
        MainDrawerActivity activity = Robolectric.setupActivity(MainDrawerActivity.class);
        PullToZoomListViewEx list = activity.findViewById(R.id.list);
        // The first page answers with six items.
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 6);

        ListAdapter adapter = StandIn.adapter(list);
        ItemLatestNews row = (ItemLatestNews) adapter.getView(0, null, list.getPullRootView());
        assertEquals("مجلس الوزراء يعقد جلسة استثنائية", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        // The date text ends with a trailing space, and the time appears in its own view.
        assertEquals("الأربعاء 09 كانون الثاني 2019 ", ((TextView) row.findViewById(R.id.dateTextView)).getText().toString());
        assertEquals("18:00", ((TextView) row.findViewById(R.id.timeTextView)).getText().toString());
        assertEquals(24, ((NewsFeedData) adapter.getItem(0)).getCategoryId());

        // Reaching the end asks for the next page, which adds three items: 6 + 3 = 9.
        StandIn.scrollToEnd(list);
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 9);

        // A pull of 100 must not reload, so after a wait the count is still 9. A pull of 600
        // reloads, and the count falls back to 6, so a refresh replaces the items instead of
        // appending to them.
        StandIn.pull(list, 100);
        Thread.sleep(300);
        StandIn.idle();
        assertEquals(9, StandIn.adapter(list).getCount());
        StandIn.pull(list, 600);
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 6);
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        MainDrawerActivity activity = Robolectric.setupActivity(MainDrawerActivity.class);
        // Page 5 is the pager item the activity opens on, as MainDrawerActivityTest checks.
        View page = StandIn.page(activity, 5);
        PullToZoomListViewEx list = page.findViewById(R.id.list);
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 6);
        // After the forced failure, a later scroll to the end must still bring the missing page,
        // giving 9 items.
        StandIn.failThenScrollToEnd(page, list);
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 9);
    }

    @Test
    public void failedAnswerShowsTheErrorText() throws Exception {
        // The activity reads the address while it is created, so the property is set before
        // setupActivity. The finally block restores the server url even if setup throws, so later
        // tests can still reach the server.
        System.setProperty("aldiyar.server", "http://127.0.0.1:9");
        MainDrawerActivity activity;
        try {
            activity = Robolectric.setupActivity(MainDrawerActivity.class);
        } finally {
            System.setProperty("aldiyar.server", StandIn.server().url());
        }
        View error = activity.findViewById(R.id.errorTextView);
        StandIn.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // Nothing from the failed answer is added to the list.
        assertEquals(0, StandIn.adapter((PullToZoomListViewEx) activity.findViewById(R.id.list)).getCount());
    }
}
