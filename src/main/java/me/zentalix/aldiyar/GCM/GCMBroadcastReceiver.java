/*
 * Retargets each broadcast at the service named GCMIntentService in the app's root package and
 * starts it, so that class must exist under exactly that name.
 */
package me.zentalix.aldiyar.GCM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands GCM's broadcasts to the app's GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
