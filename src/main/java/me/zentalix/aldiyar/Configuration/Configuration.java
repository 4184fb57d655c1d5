package me.zentalix.aldiyar.Configuration;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's settings: values set at start, preference keys, font sizes, and the one store of
 * preferences that Globals shares.
 */
public class Configuration {

    public static String Physical_Path;
    public static String DEVICE_IDENTIFIER;
    public static String push_token;

    public static final String APPEND = "htmlAppend";
    public static final String PREPEND = "htmlPrepend";

    public static final int DEFAULT_FONT_SIZE = 19;
    public static final int MINIMUM_FONT_SIZE = 14;
    public static final int MAXIMUM_FONT_SIZE = 34;

    public static Typeface LIGHT_TYPE_FACE = Typeface.create("sans-serif-light", Typeface.NORMAL);

    static final String PREFERENCES = "aldiyar";

    /**
     * Gives the address with its scheme and host replaced by the system property
     * "aldiyar.server" (for example http://127.0.0.1:8089) when that is set, else as it is.
     */
    public static String ServerAddress(String address) {
        String server = System.getProperty("aldiyar.server");
        return server == null ? address : address.replaceFirst("^https?://[^/]+", server);
    }

    public static void SaveToSharedPreferences(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String ReadSharedPreferences(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
