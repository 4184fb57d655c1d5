/*
 * Drives the app's push paths under Robolectric. It covers GCM registration and unregistration
 * reaching the server, a GCM message becoming a notification whose tap opens the article, messages
 * that must not notify, and Firebase token and message handling. Each GCM case goes through
 * fromGcm, which hands the broadcast to the receiver, builds the service the receiver started and
 * waits until that service stops itself, so the asserts only run once its work has ended.
 * notifications() reads what the shadow NotificationManager holds, and setUp makes sure
 * StandIn.server() has run before the application is fetched.
 */
package me.zentalix.aldiyar;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.Firebase.MyFirebaseMessagingService;
import me.zentalix.aldiyar.GCM.GCMBroadcastReceiver;
import me.zentalix.aldiyar.GCM.GCMRegistrar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        // On the first call in the run this starts the server and sets the aldiyar.server system
        // property; later calls return the same server.
        StandIn.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Hands a GCM broadcast to the app's receiver and runs the service it starts to its end.
     */
    void fromGcm(Intent broadcast) throws Exception {
        new GCMBroadcastReceiver().onReceive(app, broadcast);
        // getNextStartedService removes the intent from the shadow's queue, so each fromGcm call
        // reads the service started by its own broadcast.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1; the built service is kept so its stop
        // can be watched below.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
        // waitFor idles the main looper in 20 ms steps for up to 10 s until stopSelf has been
        // called, then fails the test if it never was.
        StandIn.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    List<Notification> notifications() {
        // Holds every notification posted so far in the test, so a size check counts earlier calls
        // too.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void startAsksGcmAndItsAnswerRegistersWithTheServer() throws Exception {
        // Setting up the main activity is what asks GCM for a registration: the first service it
        // starts is the REGISTER intent carrying the sender extra.
        Robolectric.setupActivity(MainDrawerActivity.class);
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("YOUR_GCM_SENDER_ID", request.getStringExtra("sender"));

        // A REGISTRATION answer with registration_id must end with the id on the server and stored
        // by GCMRegistrar; waitFor covers the time the server call takes.
        fromGcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        StandIn.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
        assertTrue(StandIn.server().registrations().contains("reg-1"));
        assertEquals("reg-1", GCMRegistrar.getRegistrationId(app));

        // The same action with an unregistered extra undoes it: reg-1 leaves the server list and
        // the stored id reads back as the empty string.
        fromGcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "app"));
        StandIn.waitFor(() -> !GCMRegistrar.isRegisteredOnServer(app));
        assertFalse(StandIn.server().registrations().contains("reg-1"));
        assertEquals("", GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void gcmMessageBecomesANotificationThatOpensTheArticle() throws Exception {
        // Pipe-separated payload: the first field, 1012, comes back as the tap intent's articleId
        // and the third, 2, as its category.
        fromGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "1012|تعيينات إدارية مرتقبة|2"));
        StandIn.waitFor(() -> notifications().size() == 1);
        // getSavedIntent reads the Intent wrapped in the PendingIntent without sending it.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(1012, tap.getIntExtra("articleId", 0));
        assertEquals(2, tap.getIntExtra("category", 0));
        assertTrue(tap.getBooleanExtra("push", false));

        // Opening the main activity with the tap intent must lead it to start DetailActivity; the
        // start comes only after the looper is idled, hence the wait.
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class, tap).setup();
        MainDrawerActivity main = controller.get();
        StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
        // The pager gets its adapter only once the data has arrived; before that the current item
        // would not be meaningful.
        StandIn.waitFor(() -> detail.pager.getAdapter() != null);
        assertEquals(2, detail.pager.getCurrentItem());
        assertEquals("سياسة", ((TextView) detail.findViewById(R.id.mainSectionTextView)).getText().toString());

        // After recreate the activity must not open the article a second time: once mSections is
        // loaded, no activity has been started.
        controller.recreate();
        StandIn.waitFor(() -> controller.get().mSections != null);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void noNotificationWhenTurnedOffOrMalformed() throws Exception {
        // Four messages but one notification: the first arrives while notifications are "0", the
        // second has only two fields, the third has a non-numeric id.
        Configuration.SaveToSharedPreferences(app, "notifications", "0");
        fromGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "1012|خبر|2"));
        Configuration.SaveToSharedPreferences(app, "notifications", "1");
        fromGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "1012|خبر"));
        fromGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "abc|خبر|2"));
        fromGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "1013|خبر|2"));
        // One notification holding 1013 shows that none of the three earlier messages was posted.
        StandIn.waitFor(() -> notifications().size() == 1);
        assertEquals(1013, shadowOf(notifications().get(0).contentIntent).getSavedIntent().getIntExtra("articleId", 0));
    }

    @Test
    public void firebaseKeepsTheTokenAndPostsTheMessage() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The token is kept both in Configuration.push_token and in shared preferences under
        // PushToken.
        service.onNewToken("token-1");
        assertEquals("token-1", Configuration.push_token);
        assertEquals("token-1", Configuration.ReadSharedPreferences(app, "PushToken", null));

        // Firebase uses other data keys than GCM: ArticleId and SectionId become articleId and
        // category. No wait follows, so the notification is posted within onMessageReceived, on
        // channel id 1.
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("ArticleId", "1012").addData("SectionId", "2").addData("message", "خبر عاجل").addData("ID", "7").build());
        Notification notification = notifications().get(0);
        assertEquals("1", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(1012, tap.getIntExtra("articleId", 0));
        assertEquals(2, tap.getIntExtra("category", 0));
    }
}
