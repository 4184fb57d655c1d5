// Stand-in for the maker's datamanager library, which is not served: a small working replacement
// written from the app's calls.
package com.zentalix.datamanager.Parser;

import com.zentalix.datamanager.DataObjects.ResponseDictionary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON text to plain Java values: objects become HashMap, arrays ArrayList, whole numbers Integer
 * (Long past the int range), other numbers Double, JSON null becomes null.
 */
public class JsonConverter {

    /**
     * A top-level object gives one map; a top-level array gives one map per object element.
     * Anything else, including text that is not JSON, gives null.
     */
    public static ResponseDictionary Parse(String json) {
        if (json == null)
            return null;
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object root = tokener.nextValue();
            if (tokener.nextClean() != 0)
                return null;
            ResponseDictionary dictionary = new ResponseDictionary();
            if (root instanceof JSONObject) {
                dictionary.add(toMap((JSONObject) root));
            } else if (root instanceof JSONArray) {
                JSONArray array = (JSONArray) root;
                for (int i = 0; i < array.length(); i++) {
                    if (array.opt(i) instanceof JSONObject)
                        dictionary.add(toMap((JSONObject) array.opt(i)));
                }
            } else {
                return null;
            }
            return dictionary;
        } catch (JSONException e) {
            return null;
        }
    }

    static HashMap<Object, Object> toMap(JSONObject object) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convert(object.opt(key)));
        }
        return map;
    }

    static Object convert(Object value) {
        if (value == null || value == JSONObject.NULL)
            return null;
        if (value instanceof JSONObject)
            return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++)
                list.add(convert(array.opt(i)));
            return list;
        }
        if (value instanceof Integer || value instanceof Long) {
            long whole = ((Number) value).longValue();
            if (whole >= Integer.MIN_VALUE && whole <= Integer.MAX_VALUE)
                return (int) whole;
            return whole;
        }
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        return value;
    }
}
