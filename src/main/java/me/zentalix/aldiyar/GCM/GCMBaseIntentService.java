/*
 * Dispatches GCM intents to abstract callbacks; IntentService hands the intents over one at a time
 * on its worker thread. Registration answers are checked in a fixed order and update the id kept
 * by GCMRegistrar before the subclass hears of them. Each received intent becomes either a
 * deleted-messages count or a message.
 */
package me.zentalix.aldiyar.GCM;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Hands GCM's registration answers and messages to the methods its subclass implements.
 */
public abstract class GCMBaseIntentService extends IntentService {

    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String senderId) {
        // The name labels the worker thread, for example GCMIntentService-42 for sender 42.
        super("GCMIntentService-" + senderId);
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /**
     * Called when GCM says to try again later; true lets the registration be retried.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // A registration intent that carries none of the checked extras is dropped without any
        // callback.
        if (INTENT_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            // A new id wins over any error or unregistered extra in the same intent. It is stored
            // before onRegistered runs, so the callback can already read it.
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String oldId = GCMRegistrar.getRegistrationId(context);
                // The old id is read before it is cleared to "", which is the same value
                // getRegistrationId gives when nothing was ever stored.
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldId);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                onRecoverableError(context, error);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (INTENT_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                // A missing count reaches onDeletedMessages as 0.
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
