/*
 * Checks DataManager's favourites through separate instances built on the Robolectric application,
 * so each result reflects what outlives one manager object. The cases cover round-tripping text
 * rich in markup and query characters, order and duplicates, removal down to empty, and two
 * managers writing in turn.
 */
package me.zentalix.aldiyar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import me.zentalix.aldiyar.DataObjects.NewsFeedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    static DataManager restart() {
        // Each call builds a new manager, so reads through it do not reuse an earlier instance's
        // fields.
        return new DataManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedFavoriteKeepsWhatTheDetailShows() {
        // The title, address and contents hold &, <, >, quotes and a tag, and all must come back
        // unchanged.
        NewsFeedData article = FavoritesFragmentTest.article(7, "عنوان & <رمز>");
        article.setCategory("سياسة");
        article.setAuthor("كاتب");
        article.setDate("الأربعاء 09 كانون الثاني 2019 الساعة 18:00");
        article.setUrl("https://www.news-api.example/article/7?a=1&b=2");
        article.setImage("http://127.0.0.1/images/article-7.png");
        article.setContents("<p class=\"x\">نص &amp; صورة <img src='a.png'/></p>");
        restart().AddToFavorites(article);

        NewsFeedData stored = (NewsFeedData) restart().GetFavorites().get(0);
        assertEquals(article, stored);
        // 2 is the identifier Globals gives SECTIONPOLITICS, whose name is the category set above.
        assertEquals(2, stored.getCategoryId());
        assertEquals(article.getTitle(), stored.getTitle());
        assertEquals(article.getCategory(), stored.getCategory());
        assertEquals(article.getAuthor(), stored.getAuthor());
        assertEquals(article.getDate(), stored.getDate());
        assertEquals(article.getUrl(), stored.getUrl());
        assertEquals(article.getImage(), stored.getImage());
        assertEquals(article.getContents(), stored.getContents());
    }

    @Test
    public void favoritesAreNewestFirstOnceEachAndTheLastRemovalIsKept() {
        DataManager manager = restart();
        manager.AddToFavorites(FavoritesFragmentTest.article(1, "أ"));
        manager.AddToFavorites(FavoritesFragmentTest.article(2, "ب"));
        // Adding id 1 again neither duplicates it nor moves it to the front: after 1, 2, 1 the
        // list holds two entries with id 2 first.
        manager.AddToFavorites(FavoritesFragmentTest.article(1, "أ"));
        ArrayList<Object> favorites = restart().GetFavorites();
        assertEquals(2, favorites.size());
        assertEquals(2, ((NewsFeedData) favorites.get(0)).getId());

        // Clearing the returned list must not touch what is stored, as the next check shows.
        favorites.clear();
        assertTrue(restart().CheckIfFavorites(FavoritesFragmentTest.article(1, "أ")));
        manager.RemoveFromFavorites(FavoritesFragmentTest.article(1, "أ"));
        manager.RemoveFromFavorites(FavoritesFragmentTest.article(2, "ب"));
        // Removing the last favourite must leave an empty stored list, not the previous one.
        assertTrue(restart().GetFavorites().isEmpty());
        assertFalse(restart().CheckIfFavorites(FavoritesFragmentTest.article(2, "ب")));
    }

    @Test
    public void changesByAnotherManagerAreKept() {
        DataManager page = restart(), nextPage = restart();
        page.AddToFavorites(FavoritesFragmentTest.article(1, "أ"));
        assertTrue(nextPage.CheckIfFavorites(FavoritesFragmentTest.article(1, "أ")));
        page.AddToFavorites(FavoritesFragmentTest.article(2, "ب"));
        nextPage.AddToFavorites(FavoritesFragmentTest.article(3, "ج"));
        // Three entries show that each manager's addition survived the other's later write.
        assertEquals(3, restart().GetFavorites().size());
    }
}
