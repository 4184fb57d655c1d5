/*
 * Robolectric tests for the favorites screen that the drawer opens. Each test stores articles
 * through a DataManager before any activity exists, opens the favorites section on a
 * MainDrawerActivity, and reads titles back from the list adapter. Each adapter row holds two
 * articles, a right half and a left half, so the count is of rows, not articles. The left and
 * right buttons switch between recently read and favorites. Clicking a filled half starts
 * DetailActivity with the article in the "object" extra.
 */
package me.zentalix.aldiyar;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.DataObjects.NewsFeedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    @Before
    public void setUp() throws Exception {
        // The url of this server is what other tests write back into the aldiyar.server property,
        // so each test starts from it.
        StandIn.server();
    }

    /**
     * Only the id and title vary; the category is fixed at 2 and the contents wrap the title in a
     * paragraph tag.
     */
    static NewsFeedData article(int id, String title) {
        NewsFeedData article = new NewsFeedData();
        article.setId(id);
        article.setCategoryId(2);
        article.setTitle(title);
        article.setContents("<p>" + title + "</p>");
        return article;
    }

    /**
     * Position 6 is the favorites group in the drawer menu. The fragment's list view only appears
     * after this call, so the helper waits for mainListView before returning.
     */
    MainDrawerActivity openFavorites() throws Exception {
        MainDrawerActivity activity = Robolectric.setupActivity(MainDrawerActivity.class);
        activity.onNavigationDrawerItemSelected(Globals.Section.SECTIONFAVORITES, null, 6);
        StandIn.waitFor(() -> activity.findViewById(R.id.mainListView) != null);
        return activity;
    }

    /**
     * side is R.id.rightArticleLayout or R.id.leftArticleLayout. A null convertView makes the
     * adapter inflate a fresh row. Favorites come back newest first, and row r takes items 2r
     * (right) and 2r+1 (left). With favorites 1 and 2 stored, the order is [2, 1], so row 0 is 2
     * on the right and 1 on the left.
     */
    static String title(ListView list, int row, int side) {
        View rowView = list.getAdapter().getView(row, null, list);
        StandIn.idle();
        return ((TextView) rowView.findViewById(side).findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void listsStoredFavoritesAndRecentlyReadAfterARestart() throws Exception {
        // The DataManager is built on the application before the activity starts. The fragment can
        // only show these articles by reading them back from storage.
        DataManager earlier = new DataManager(RuntimeEnvironment.getApplication());
        earlier.AddToFavorites(article(1, "الأولى"));
        earlier.AddToFavorites(article(2, "الثانية"));
        earlier.AddToLatestRead(article(3, "مقروءة"));

        MainDrawerActivity activity = openFavorites();
        ListView list = activity.findViewById(R.id.mainListView);
        // Two favorites fill a single row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("الثانية", title(list, 0, R.id.rightArticleLayout));
        assertEquals("الأولى", title(list, 0, R.id.leftArticleLayout));

        // The left button shows the recently read list, and the right button returns to favorites,
        // which again gives one row.
        activity.findViewById(R.id.leftButton).performClick();
        assertEquals("مقروءة", title(list, 0, R.id.rightArticleLayout));
        activity.findViewById(R.id.rightButton).performClick();
        assertEquals(1, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        StandIn.idle();
        // The left half of row 0 holds the first favorite added, so its title must come back in
        // the started intent.
        row.findViewById(R.id.leftArticleLayout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("الأولى", ((NewsFeedData) intent.getSerializableExtra("object")).getTitle());
    }

    @Test
    public void theEmptyHalfOfARecycledLastRowShowsAndOpensNothing() throws Exception {
        DataManager earlier = new DataManager(RuntimeEnvironment.getApplication());
        // Three favorites give the order [3, 2, 1], which makes rows [3, 2] and [1, empty].
        for (int i = 1; i <= 3; i++)
            earlier.AddToFavorites(article(i, "مقال " + i));

        MainDrawerActivity activity = openFavorites();
        ListView list = activity.findViewById(R.id.mainListView);
        View row = list.getAdapter().getView(0, null, list);
        StandIn.idle();
        // Passing row 0 as convertView reuses a view whose two halves were both filled. The
        // adapter must therefore hide the left half of the last row and drop its click listener.
        // performClick returns false when no listener ran.
        View last = list.getAdapter().getView(1, row, list);
        StandIn.idle();
        View empty = last.findViewById(R.id.leftArticleLayout);
        assertEquals(View.INVISIBLE, empty.getVisibility());
        assertFalse(empty.performClick());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("مقال 1", title(list, 1, R.id.rightArticleLayout));
    }

    @Test
    public void emptyListShowsTheErrorText() throws Exception {
        // No articles are stored in this test, so the fragment in the container shows its error
        // text instead of a list.
        MainDrawerActivity activity = openFavorites();
        View favorites = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.errorTextView).getVisibility());
    }
}
