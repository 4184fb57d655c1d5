/*
 * Posts the registration id and the device identifier as a form to the app server, and on success
 * sets GCMRegistrar's on-server flag; a failure leaves the flag as it was.
 */
package me.zentalix.aldiyar.GCM;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.zentalix.aldiyar.Configuration.Configuration;

/**
 * Registers and unregisters the device's GCM id with the app server.
 */
public final class ServerUtilities {

    /**
     * Resolved once when the class loads, so the aldiyar.server property must be set before the
     * first use to take effect.
     */
    static final String SERVER_URL = Configuration.ServerAddress("https://push.news-api.example/gcm");

    private ServerUtilities() {
    }

    /**
     * True when the server took the id; the app then counts as registered on the server.
     */
    public static boolean register(Context context, String regId) {
        boolean registered = post(SERVER_URL + "/register", regId);
        if (registered)
            GCMRegistrar.setRegisteredOnServer(context, true);
        return registered;
    }

    public static void unregister(Context context, String regId) {
        if (post(SERVER_URL + "/unregister", regId))
            GCMRegistrar.setRegisteredOnServer(context, false);
    }

    static boolean post(String address, String regId) {
        // Encodes both values as a query string, for example regId=abc&deviceId=d1; String.valueOf
        // turns an unset identifier into the text null.
        String body = new Uri.Builder()
                .appendQueryParameter("regId", regId)
                .appendQueryParameter("deviceId", String.valueOf(Configuration.DEVICE_IDENTIFIER))
                .build().getEncodedQuery();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            connection.disconnect();
            // Only status 200 counts as success; any other code, or an IOException while
            // connecting or writing, gives false.
            return status == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
