package me.zentalix.aldiyar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import me.zentalix.aldiyar.DataObjects.NewsFeedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    DetailActivity detail;
    ViewPager pager;

    /**
     * Opens the politics page and taps the left article of its first row.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.server();
        MainDrawerActivity main = Robolectric.setupActivity(MainDrawerActivity.class);
        main.mViewPager.setCurrentItem(1);
        StandIn.waitFor(() -> main.mSectionsPagerAdapter.getRegisteredFragment(1).getView() != null);
        PullToZoomListViewEx list = main.mSectionsPagerAdapter.getRegisteredFragment(1).getView().findViewById(R.id.list);
        StandIn.waitFor(() -> StandIn.adapter(list).getCount() == 3);
        View row = StandIn.adapter(list).getView(0, null, list.getPullRootView());
        StandIn.idle();
        row.findViewById(R.id.leftArticleLayout).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        pager = detail.findViewById(R.id.pager);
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
        assertEquals(2, pager.getCurrentItem());
        assertEquals("تعيينات إدارية مرتقبة", text(R.id.titleTextView));
        assertEquals("سياسة", text(R.id.subSectionTextView));
        assertEquals("سياسة", ((TextView) detail.findViewById(R.id.mainSectionTextView)).getText().toString());
        assertFalse(text(R.id.authorTextView).isEmpty());
        assertTrue(text(R.id.dateTextView).contains("الساعة"));
        WebView body = page().getView().findViewById(R.id.webView);
        assertTrue(shadowOf(body).getLastLoadData().data.contains("<p>تعيينات إدارية مرتقبة.</p>"));

        ImageView image = page().getView().findViewById(R.id.articleImageView);
        StandIn.waitFor(() -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.placeholderbig);

        pager.setCurrentItem(3);
        StandIn.waitFor(() -> page().getView() != null);
        assertEquals("الأحزاب تحضّر لاستحقاقات الربيع", text(R.id.titleTextView));

        NewsFeedData opened = new NewsFeedData();
        opened.setId(1012);
        assertTrue(new DataManager(RuntimeEnvironment.getApplication()).GetLatestRead().contains(opened));

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void fontButtonsStepTheBodyWithinTheLimits() {
        WebView body = page().getView().findViewById(R.id.webView);
        assertEquals(19, body.getSettings().getDefaultFontSize());
        View increase = page().getView().findViewById(R.id.increaseFontButton);
        View decrease = page().getView().findViewById(R.id.decreaseFontButton);
        increase.performClick();
        assertEquals(24, body.getSettings().getDefaultFontSize());
        for (int i = 0; i < 4; i++)
            increase.performClick();
        assertEquals(34, body.getSettings().getDefaultFontSize());
        for (int i = 0; i < 6; i++)
            decrease.performClick();
        assertEquals(14, body.getSettings().getDefaultFontSize());
        assertTrue(shadowOf(body).getLastLoadData().data.contains("<p>تعيينات إدارية مرتقبة.</p>"));
    }

    @Test
    public void shareSendsTitleAndAddress() {
        page().getView().findViewById(R.id.shareTextView).performClick();
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Addyiar- تعيينات إدارية مرتقبة", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.news-api.example/article/1012", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouriteButtonAddsAndAfterConfirmingRemoves() throws Exception {
        View favourite = page().getView().findViewById(R.id.favoritesButton);
        favourite.performClick();
        assertEquals(R.drawable.favoritesselected, shadowOf(favourite.getBackground()).getCreatedFromResId());
        ArrayList<Object> favourites = new DataManager(RuntimeEnvironment.getApplication()).GetFavorites();
        assertEquals(1, favourites.size());
        assertEquals("تعيينات إدارية مرتقبة", ((NewsFeedData) favourites.get(0)).getTitle());

        favourite.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertEquals(R.drawable.favorites, shadowOf(favourite.getBackground()).getCreatedFromResId());
        assertTrue(new DataManager(RuntimeEnvironment.getApplication()).GetFavorites().isEmpty());
    }
}
