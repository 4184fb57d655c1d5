/*
 * Turns Firebase Cloud Messaging events into stored state and system notifications. A new push
 * token is kept in Configuration and saved to shared preferences. Each data message goes to
 * generateNotification, which builds an intent for MainDrawerActivity from the ArticleId,
 * SectionId and message fields and tries to load an image named in the JSON data field. It then
 * posts a notification whose id comes from the ID field. On API 26 and up the channel is created
 * before posting.
 */
package me.zentalix.aldiyar.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zentalix.datamanager.Parser.JsonConverter;

import java.util.HashMap;
import java.util.Map;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.MainDrawerActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is kept both in memory and under the "PushToken" preference key, so it
        // survives restarts.
        Configuration.push_token = token;
        Configuration.SaveToSharedPreferences(this.getApplicationContext(), "PushToken", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
       Log.e("MessageReceived", "onMessageReceived: " + remoteMessage.getData().toString());
       generateNotification(remoteMessage.getData());
    }


    /**
     * Every notification shares this channel. Creating a channel again with an existing id does
     * not add a second one.
     */
    private final String CHANNEL_ID = "1";
    private final String CHANNEL_NAME = "Say7at";

    /**
     * MainDrawerActivity reads the ids as ints, as GCMIntentService puts them. A missing or
     * non-integer value gives 0, what getInt gives for a missing extra.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void generateNotification(Map<String, String> result) {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        // The action makes intents for different articles differ, since PendingIntent matching
        // ignores extras. A missing ArticleId gives the action "null".
        intent.setAction(result.get("ArticleId") + "");
        intent.putExtra("articleId", toInt(result.get("ArticleId")));
        intent.putExtra("push", true);
        intent.putExtra("title", result.get("message"));
        intent.putExtra("category", toInt(result.get("SectionId")));

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Masking to the low 28 bits keeps the request code a non-negative int. The time-based
        // value gives each message its own PendingIntent, rather than reusing one that carries
        // older extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffffL) /* Request code */, intent,
                0);

        Bitmap bitmap = null;
        try {
            // Expects data to be a JSON array whose first item has an "attachment-url". Any
            // failure, from a missing field to a failed download, is caught and leaves bitmap
            // null. submit().get() blocks, which the background thread that runs onMessageReceived
            // allows.
            String url = ((HashMap) JsonConverter.Parse(result.get("data")).get(0)).get("attachment-url").toString();
            bitmap = Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .submit()
                    .get();

        } catch (Exception e) {
        }



        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle("صيحات")
                        .setContentText(result.get("message"))
                        .setAutoCancel(true)

                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentIntent(pendingIntent);

        // With an image, the expanded view shows the picture; otherwise it shows the full message
        // text.
        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap);
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(result.get("message")));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = this.CHANNEL_NAME;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(this.CHANNEL_ID, name, importance);
            notificationBuilder.setChannelId(CHANNEL_ID);

            //noinspection ConstantConditions
            notificationManager.createNotificationChannel(channel);
        }

        // Notifications with the same ID replace each other, so every message without a numeric ID
        // uses 0 and replaces the previous one.
        int notificationId = 0/* ID of notification */;
        try {
            notificationId = Integer.parseInt(result.get("ID") /* ID of notification */);
        } catch (Exception e) {
            // non-integer or missing ID keeps the default
        }
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());

    }
}
