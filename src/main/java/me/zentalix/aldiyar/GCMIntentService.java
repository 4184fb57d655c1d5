/*
 * Handles push messaging callbacks. Registration ids are sent to or removed from the app's server
 * through ServerUtilities. Each incoming message becomes a notification that opens
 * MainDrawerActivity at the article. onMessage drops the message when the "notifications"
 * preference is not "1" or when the payload does not parse.
 */
package me.zentalix.aldiyar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.GCM.GCMBaseIntentService;
import me.zentalix.aldiyar.GCM.GCMRegistrar;
import me.zentalix.aldiyar.GCM.ServerUtilities;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	int feedId;
	String message;
	Context applicationContext;
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Only ids the server already knows are removed there.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	
		applicationContext = this.getApplication().getApplicationContext();
		if(applicationContext == null)
			return;
		// The default "1" means notifications stay on until another value is stored.
		String value = Globals.ReadSharedPreferences(applicationContext,"notifications", "1");
		if(!value.equals("1"))
			return;
		
		String mssg= intent.getExtras().getString("message");
		if(mssg == null)
			return;
		// payload format: articleId|message|category
		String[] mssgTokens =    mssg.split("\\|");
		// Fewer than two fields drops the message. Two fields pass this check but fail at
		// mssgTokens[2] and are dropped by the catch. Example: "42|Breaking|7" gives article 42,
		// text "Breaking", category 7. Extra fields are ignored, and a "|" inside the text would
		// cut it short.
		if(mssgTokens == null || mssgTokens.length<=1)
			return;
		int category;
		try{
			feedId = Integer.valueOf(mssgTokens[0]);
		    message = mssgTokens[1];
		    if(message == null)
		    	return;
		    if(message.equals(""))
		    	return;
		    
		    category = Integer.valueOf(mssgTokens[2]);
		}
		catch(Exception e){
			return;
		}
		generateNotification(feedId,category,message);

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
	
	public void generateNotification(int id,int category,String message) {
	    NotificationCompat.Builder builder;

	    builder = new NotificationCompat.Builder(this)
        // Set Icon
        .setSmallIcon(R.mipmap.ic_launcher)
        // Set Title
        .setContentTitle(getString(R.string.app_name))
        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        .setAutoCancel(true)
        // Set Text
        .setContentText(message);

	    // Open MainDrawerActivity on notification click
	    Intent notificationIntent = new Intent(this, MainDrawerActivity.class);
	    // Giving each article its own action keeps its intent from matching another article's when
	    // PendingIntents are looked up.
	    notificationIntent.setAction(String.valueOf(id));
	    notificationIntent.putExtra("articleId", id);
	    notificationIntent.putExtra("push", true);
	    notificationIntent.putExtra("title", message);
	    notificationIntent.putExtra("category", category);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainDrawerActivity in the task and delivers
		// the intent through onNewIntent.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
		        Intent.FLAG_ACTIVITY_SINGLE_TOP);
		long time = System.currentTimeMillis();
		// time-based request code so each notification gets its own PendingIntent
		int timestamp = (int) (time & 0xfffffff);
		PendingIntent pi = PendingIntent.getActivity (this.getApplicationContext(), 
				timestamp,  notificationIntent,0);
	    // Set PendingIntent into Notification
	    builder.setContentIntent(pi);
		
	    // The article id serves as the notification id, so a second push for the same article
	    // replaces the first.
	    NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    // Build Notification with Notification Manager
	    nm.notify(id, builder.build());
	}
}
