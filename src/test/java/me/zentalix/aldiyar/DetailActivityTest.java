/*
 * Exercises DetailActivity as reached from the main screen, keeping the intent that the tap in
 * setUp produced so open() can build further detail screens from it. The page and text helpers
 * read from the fragment at the pager's current item, so each check follows the page a user would
 * see. The tests cover paging, recreation, font sizing, a favourite opened alone, sharing and the
 * favourite toggle. DataManager is read back to confirm what was stored.
 */
package me.zentalix.aldiyar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.DataObjects.NewsFeedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    MainDrawerActivity main;
    /**
     * The intent from the tap in setUp, reused by tests that build a second detail screen.
     */
    Intent intent;
    DetailActivity detail;
    ViewPager pager;

    /**
     * Opens the politics page and taps the left article of its first row.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.server();
        main = Robolectric.setupActivity(MainDrawerActivity.class);
        // Index 1 in the pager's order, which MAIN_SECTIONS gives, is SECTIONPOLITICS.
        PullToZoomListViewEx list = StandIn.page(main, 1).findViewById(R.id.list);
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 3);
        // getView builds the first row straight from the adapter, so its click handlers exist
        // without the row being on screen.
        View row = StandIn.adapter(list).getView(0, null, list.getPullRootView());
        StandIn.idle();
        row.findViewById(R.id.leftArticleLayout).performClick();

        // Robolectric records the started activity's intent instead of launching it, so open
        // builds DetailActivity from that intent.
        intent = shadowOf(main).getNextStartedActivity();
        open(intent);
    }

    void open(Intent intent) throws Exception {
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        pager = detail.findViewById(R.id.pager);
        // setup alone does not guarantee that the current page's fragment has a view, so open
        // waits for one.
        StandIn.waitFor(() -> pager.getAdapter() != null && page() != null && page().getView() != null);
    }

    Fragment page() {
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTappedArticleAndPagesThroughItsSection() throws Exception {
        // The tapped article opens at position 2 of the section's pages, not at 0.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("تعيينات إدارية مرتقبة", text(R.id.titleTextView));
        assertEquals("سياسة", text(R.id.subSectionTextView));
        // Both the page's sub-section label and the activity's main section label show the
        // politics name.
        assertEquals("سياسة", ((TextView) detail.findViewById(R.id.mainSectionTextView)).getText().toString());
        assertFalse(text(R.id.authorTextView).isEmpty());
        assertTrue(text(R.id.dateTextView).contains("الساعة"));
        WebView body = page().getView().findViewById(R.id.webView);
        // The shadow keeps the last data passed to loadData, so the body can be checked without
        // rendering HTML.
        assertTrue(shadowOf(body).getLastLoadData().data.contains("<p>تعيينات إدارية مرتقبة.</p>"));

        ImageView image = page().getView().findViewById(R.id.articleImageView);
        // Passes once the image view holds a drawable that was not created from the placeholderbig
        // resource, that is, once another image has replaced it.
        StandIn.waitFor(() -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.placeholderbig);

        pager.setCurrentItem(3);
        StandIn.waitFor(() -> page().getView() != null);
        assertEquals("الأحزاب تحضّر لاستحقاقات الربيع", text(R.id.titleTextView));

        // A bare object with only id 1012 is enough, because NewsFeedData.equals compares ids
        // alone; the tapped article must count as read.
        NewsFeedData opened = new NewsFeedData();
        opened.setId(1012);
        assertTrue(new DataManager(RuntimeEnvironment.getApplication()).GetLatestRead().contains(opened));

        // Back on the detail screen finishes it instead of moving within the pager.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aTurnedScreenShowsTheSameArticle() throws Exception {
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        detail = controller.get();
        pager = detail.findViewById(R.id.pager);
        StandIn.waitFor(() -> pager.getAdapter() != null && page().getView() != null);
        // recreate destroys the activity and builds a new one as a rotation would, and the new one
        // must show the same article.
        controller.recreate();
        detail = controller.get();
        pager = detail.findViewById(R.id.pager);
        StandIn.waitFor(() -> pager.getAdapter() != null && page().getView() != null);
        assertEquals("تعيينات إدارية مرتقبة", text(R.id.titleTextView));
    }

    @Test
    public void fontButtonsStepTheStoredSizeWithinTheLimits() throws Exception {
        // The size is stored as a string under textSize in the shared preference file, and
        // reopening makes the new screen read it.
        Configuration.SaveToSharedPreferences(detail, "textSize", "22");
        open(intent);
        WebView body = page().getView().findViewById(R.id.webView);
        assertEquals(22, body.getSettings().getDefaultFontSize());
        View increase = page().getView().findViewById(R.id.increaseFontButton);
        View decrease = page().getView().findViewById(R.id.decreaseFontButton);
        // Starting from the stored 22, three increases reach 32 and four decreases then reach 17,
        // both inside Configuration's MINIMUM_FONT_SIZE and MAXIMUM_FONT_SIZE of 14 and 34.
        for (int i = 0; i < 3; i++)
            increase.performClick();
        assertEquals(32, body.getSettings().getDefaultFontSize());
        for (int i = 0; i < 4; i++)
            decrease.performClick();
        assertEquals(17, body.getSettings().getDefaultFontSize());
        // Changing the size must keep the article body loaded.
        assertTrue(shadowOf(body).getLastLoadData().data.contains("<p>تعيينات إدارية مرتقبة.</p>"));
        // On a device the WebView's new params ask its parent for a new layout; Robolectric's
        // WebView skips that, so the test asks for it.
        ((View) body.getParent()).requestLayout();
        // idleFor advances the main looper's clock by 100 ms and runs what became due, including
        // the requested layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(page().getView().findViewById(R.id.separator1).getTop() > page().getView().findViewById(R.id.articleImageView).getBottom());
    }

    @Test
    public void aFavouriteMissingFromItsSectionsListOpensItself() throws Exception {
        new DataManager(RuntimeEnvironment.getApplication()).AddToFavorites(FavoritesFragmentTest.article(1, "الأولى"));
        // Index 6 is the favourites group in the drawer's order, after the six main sections.
        main.onNavigationDrawerItemSelected(Globals.Section.SECTIONFAVORITES, null, 6);
        StandIn.waitFor(() -> main.findViewById(R.id.mainListView) != null);
        ListView list = main.findViewById(R.id.mainListView);
        View row = list.getAdapter().getView(0, null, list);
        StandIn.idle();
        row.findViewById(R.id.rightArticleLayout).performClick();

        open(shadowOf(main).getNextStartedActivity());
        // A single page shows that the favourite was opened on its own.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("الأولى", text(R.id.titleTextView));
    }

    @Test
    public void shareSendsTitleAndAddress() {
        page().getView().findViewById(R.id.shareTextView).performClick();
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The subject is the title after the fixed prefix "Addyiar- ", and the text is the
        // article's address, which ends in its id 1012.
        assertEquals("Addyiar- تعيينات إدارية مرتقبة", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.news-api.example/article/1012", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouriteButtonAddsAndAfterConfirmingRemoves() throws Exception {
        View favourite = page().getView().findViewById(R.id.favoritesButton);
        favourite.performClick();
        // The button's background switches to the selected drawable once the article is stored.
        assertEquals(R.drawable.favoritesselected, shadowOf(favourite.getBackground()).getCreatedFromResId());
        ArrayList<Object> favourites = new DataManager(RuntimeEnvironment.getApplication()).GetFavorites();
        assertEquals(1, favourites.size());
        assertEquals("تعيينات إدارية مرتقبة", ((NewsFeedData) favourites.get(0)).getTitle());

        // A second tap does not remove the favourite at once; it raises a confirmation dialog, and
        // only the positive button removes it.
        favourite.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertEquals(R.drawable.favorites, shadowOf(favourite.getBackground()).getCreatedFromResId());
        assertTrue(new DataManager(RuntimeEnvironment.getApplication()).GetFavorites().isEmpty());
    }
}
