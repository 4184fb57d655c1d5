/*
 * Turns a decoded server reply, a sequence of key-value maps, into one ServerDataResponse holding
 * an error flag, an optional message, optional HTML fragments and a list of NewsFeedData articles.
 * parseArticles walks the maps in order, reads the error fields first, then passes each entry of a
 * map's data list to parseArticle, which copies the known keys into a new NewsFeedData. One
 * article list is shared by all maps, so articles from every map accumulate, while error, message
 * and HTML values from later maps overwrite earlier ones.
 */
package me.zentalix.aldiyar.Tools;

import android.content.Context;

import com.zentalix.datamanager.DataObjects.ResponseDictionary;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.DataObjects.NewsFeedData;
import me.zentalix.aldiyar.DataObjects.ServerDataResponse;

public class Parser {

    /**
     * A null dictionary gives an empty ServerDataResponse. If an error or message value has the
     * wrong type, the whole parse ends with a new response holding only an empty article list, so
     * articles gathered from earlier maps are dropped.
     */
    public static ServerDataResponse parseArticles(ResponseDictionary responseDictionary, Context context) {
        if (responseDictionary == null) return new ServerDataResponse();

        ArrayList<NewsFeedData> articles = new ArrayList<>();
        ServerDataResponse dataResponse = new ServerDataResponse();

        for (HashMap<Object, Object> objectHashMap : responseDictionary) {

            try {
                dataResponse.setError(((Boolean) objectHashMap.get("error")));
                if (objectHashMap.get("message") != null)
                    dataResponse.setErrorMessage(((String) objectHashMap.get("message")));
            } catch (Exception e) {
                dataResponse = new ServerDataResponse();
                dataResponse.setResponseObject(new ArrayList<NewsFeedData>());
                return dataResponse;
            }

            // A map without data sets a new empty list, but a later map with data sets the shared
            // list again, so maps with 2 articles, then no data, then 3 articles give a result of
            // all 5.
            if (objectHashMap.get("data") != null) {

                String append = (String) objectHashMap.get("htmlAppend");
                String prepend = (String) objectHashMap.get("htmlPrepend");
                // Both values are saved and set when either is present, so a reply with only
                // htmlAppend passes null for the prepend key.
                if (append != null || prepend != null) {

                    Configuration.SaveToSharedPreferences(context,Configuration.APPEND,append);
                    Configuration.SaveToSharedPreferences(context,Configuration.PREPEND,prepend);

                    dataResponse.setHtmlAppend(append);
                    dataResponse.setHtmlPrepend(prepend);
                }

                for (HashMap<Object, Object> item : (ArrayList<HashMap<Object, Object>>) objectHashMap.get("data")) {
                    NewsFeedData article = (NewsFeedData) parseArticle(item);
                    articles.add(article);
                }

                dataResponse.setResponseObject(articles);
            } else {
                dataResponse.setResponseObject(new ArrayList<NewsFeedData>());
            }
        }

        return dataResponse;
    }

    /**
     * The whole body is one try block, so the first failing conversion stops the copy and the
     * partly filled object is returned: an id of "12a" makes Integer.parseInt throw, so objectType
     * is kept but url, title and every later field stay unset.
     */
    static Object parseArticle(HashMap<Object, Object> articleHashMap) {
        NewsFeedData newsFeedData = new NewsFeedData();

        try {

            if (articleHashMap.get("objectType") != null)
                newsFeedData.setObjectType(((String) articleHashMap.get("objectType")));

            // id and categoryId must arrive as strings of digits, because an Integer value fails
            // the String cast.
            if (articleHashMap.get("id") != null)
                newsFeedData.setId(Integer.parseInt((String) articleHashMap.get("id")));

            if (articleHashMap.get("url") != null)
                newsFeedData.setUrl((String) articleHashMap.get("url"));

            if (articleHashMap.get("title") != null)
                newsFeedData.setTitle((String) articleHashMap.get("title"));

            if (articleHashMap.get("date") != null)
                newsFeedData.setDate(((String) articleHashMap.get("date")));

            if (articleHashMap.get("timestamp") != null)
                newsFeedData.setTimestamp((String) articleHashMap.get("timestamp"));

            if (articleHashMap.get("teaser") != null)
                newsFeedData.setTeaser(((String) articleHashMap.get("teaser")));

            if (articleHashMap.get("categoryId") != null)
                newsFeedData.setCategoryId(Integer.parseInt((String) articleHashMap.get("categoryId")));

            if (articleHashMap.get("category") != null)
                newsFeedData.setCategory(((String) articleHashMap.get("category")));

            if (articleHashMap.get("description") != null)
                newsFeedData.setDescription(((String) articleHashMap.get("description")));

            if (articleHashMap.get("externalUrl") != null)
                newsFeedData.setExternalUrl(((String) articleHashMap.get("externalUrl")));

            if (articleHashMap.get("author") != null)
                newsFeedData.setAuthor(((String) articleHashMap.get("author")));

            if (articleHashMap.get("authorimage") != null)
                newsFeedData.setAuthorImage(((String) articleHashMap.get("authorimage")));

            if (articleHashMap.get("source") != null)
                newsFeedData.setSource(((String) articleHashMap.get("source")));

            if (articleHashMap.get("signature") != null)
                newsFeedData.setSignature((String) articleHashMap.get("signature"));

            if (articleHashMap.get("lastUpdate") != null)
                newsFeedData.setLastUpdate((String) articleHashMap.get("lastUpdate"));

            // Unlike id, comments must already be an Integer; a string here stops the copy before
            // contents, image, video and options.
            if (articleHashMap.get("comments") != null)
                newsFeedData.setCommentNumber((Integer) articleHashMap.get("comments"));

            if (articleHashMap.get("contents") != null)
                newsFeedData.setContents(((String) articleHashMap.get("contents")));

            if (articleHashMap.get("mainImage_medium") != null)
                newsFeedData.setImage(((String) articleHashMap.get("mainImage_medium")));

            if (articleHashMap.get("video") != null) {

                // The video fields have their own try block, so a bad video map never stops the
                // options step; hasVideo is set only if every step before it succeeds, but fields
                // set before a failure remain.
                try {
                    HashMap<Object, Object> videoHashMap = ((HashMap<Object, Object>) articleHashMap.get("video"));

                    newsFeedData.setVideoId(Integer.parseInt((String) videoHashMap.get("id")));
                    newsFeedData.setMp4(String.valueOf(videoHashMap.get("mp4")));
                    newsFeedData.setMp4_480(String.valueOf(videoHashMap.get("mp4_480")));
                    // An empty mp4_720 falls back to the mp4 URL; a missing mp4_720 throws on
                    // equals, which leaves hasVideo false.
                    if (videoHashMap.get("mp4_720").equals(""))
                        newsFeedData.setMp4_720((String) videoHashMap.get("mp4"));
                    else
                        newsFeedData.setMp4_720((String) videoHashMap.get("mp4_720"));

                    newsFeedData.setAnalytics((String) videoHashMap.get("analytics"));

                    try {
                        newsFeedData.setDuration((String) videoHashMap.get("duration"));
                    } catch (Exception ignored) {

                    }

                    newsFeedData.setHasVideo(true);
                } catch (Exception ignored) {

                }
            }

            if (articleHashMap.get("options") != null) {

                // This cast is outside the inner try, so an options value that is not a map goes
                // to the outer catch; options is the last step, so all earlier fields are already
                // set.
                HashMap<Object, Object> options = (HashMap<Object, Object>) articleHashMap.get("options");

                try {
                    // 1 or "1" gives true and any other Integer or String gives false; another
                    // type or a missing key leaves premium untouched, and an exception sets false.
                    if (options.get("premium") != null)
                        if (options.get("premium") instanceof Integer)
                            if (((Integer) options.get("premium")) == 1) {
                                newsFeedData.setPremium(true);
                            } else
                                newsFeedData.setPremium(false);
                        else if (options.get("premium") instanceof String)
                            if (options.get("premium").toString().equals("1"))
                                newsFeedData.setPremium(true);
                            else
                                newsFeedData.setPremium(false);
                } catch (Exception e) {
                    newsFeedData.setPremium(false);
                }

            }
        } catch (Exception ignored) {

        }

        return newsFeedData;
    }
}
