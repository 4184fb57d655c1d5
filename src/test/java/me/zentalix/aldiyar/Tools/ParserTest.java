/*
 * Feeds JSON text through JsonConverter.Parse and then Parser.parseArticles with the Robolectric
 * application, then checks the ServerDataResponse. The cases cover articles read from the data
 * array, htmlAppend saved under Configuration.APPEND, an article's reading stopping at a value of
 * the wrong type, and error flags or bad input giving an error or no articles.
 */
package me.zentalix.aldiyar.Tools;

import com.zentalix.datamanager.Parser.JsonConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.DataObjects.NewsFeedData;
import me.zentalix.aldiyar.DataObjects.ServerDataResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    static ServerDataResponse parse(String json) {
        return Parser.parseArticles(JsonConverter.Parse(json), RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    static ArrayList<NewsFeedData> articles(ServerDataResponse response) {
        // The response object is untyped; the cast holds for these cases, and it is null for text
        // that is not JSON.
        return (ArrayList<NewsFeedData>) response.getResponseObject();
    }

    @Test
    public void decodedAnswerGivesArticlesWithTheirFields() {
        // id and categoryId are strings holding numbers, and premium appears once as a number and
        // once as a string; the second article has only id and options yet still counts, giving
        // size 2.
        ServerDataResponse response = parse("{\"data\":[{\"id\":\"12\",\"categoryId\":\"24\",\"title\":\"خبر\","
                + "\"comments\":3,\"contents\":\"<p>نص</p>\",\"mainImage_medium\":\"http://i/1.png\",\"options\":{\"premium\":1}},"
                + "{\"id\":\"13\",\"options\":{\"premium\":\"0\"}}],"
                + "\"htmlAppend\":\"<footer/>\"}");
        assertFalse(response.isError());
        NewsFeedData first = articles(response).get(0);
        assertEquals(12, first.getId());
        assertEquals(24, first.getCategoryId());
        assertEquals("<p>نص</p>", first.getContents());
        assertEquals("http://i/1.png", first.getImage());
        assertEquals(2, articles(response).size());
        assertEquals("<footer/>", Configuration.ReadSharedPreferences(RuntimeEnvironment.getApplication(), Configuration.APPEND, null));
    }

    @Test
    public void badValuesStopTheArticleWhereTheyStand() {
        // An id given as a JSON number leaves getId at 0 and the title after it null, so reading
        // stops at the bad value instead of skipping it.
        NewsFeedData numericId = articles(parse("{\"data\":[{\"url\":\"http://a\",\"id\":12,\"title\":\"بعد\"}]}")).get(0);
        assertEquals(0, numericId.getId());
        assertNull(numericId.getTitle());

        // A string in comments stops reading after id 5, so contents stays null.
        NewsFeedData stringComments = articles(parse("{\"data\":[{\"id\":\"5\",\"comments\":\"3\",\"contents\":\"بعد\"}]}")).get(0);
        assertEquals(5, stringComments.getId());
        assertNull(stringComments.getContents());
    }

    @Test
    public void errorFlagAndMissingData() {
        // A true error flag marks the response as an error; an error flag given as the string
        // "yes" still yields an empty article list.
        assertTrue(parse("{\"error\":true,\"message\":\"no\"}").isError());
        assertTrue(articles(parse("{\"error\":\"yes\",\"data\":[{\"id\":\"1\"}]}")).isEmpty());
        // A top-level array instead of an object gives no articles, and text that is not JSON
        // gives a null response object.
        assertTrue(articles(parse("[{\"data\":[{\"id\":\"1\"}]},{\"other\":1}]")).isEmpty());
        assertNull(parse("not json").getResponseObject());
    }
}
