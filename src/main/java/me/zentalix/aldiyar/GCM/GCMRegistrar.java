/*
 * Wraps GCM registration and a private "gcm" preference file holding two values: the registration
 * id, and a flag for whether the app server has accepted it. register and unregister only send
 * requests to the GSF service. The answer arrives later through GCMBaseIntentService, which calls
 * setRegistrationId. ServerUtilities sets the server flag after its own request succeeds.
 * checkDevice and checkManifest throw when the device or the manifest cannot take part.
 */
package me.zentalix.aldiyar.GCM;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import me.zentalix.aldiyar.Manifest;

/**
 * Asks GCM for a registration id and keeps it, with whether the app server knows it.
 */
public final class GCMRegistrar {

    static final String GSF_PACKAGE = "com.google.android.gsf";
    static final String SEND_PERMISSION = "com.google.android.c2dm.permission.SEND";
    static final String PREFERENCES = "gcm";
    static final String PROPERTY_REG_ID = "regId";
    static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * GCM needs API level 8 or later.
     */
    public static void checkDevice(Context context) {
        if (android.os.Build.VERSION.SDK_INT < 8)
            throw new UnsupportedOperationException("Device must be at least API Level 8");
    }

    /**
     * The manifest must declare the C2D_MESSAGE permission and a receiver that only GCM may send to.
     */
    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Throws NameNotFoundException when the permission is not declared, and that becomes
            // the permission IllegalStateException below.
            packageManager.getPermissionInfo(Manifest.permission.C2D_MESSAGE, PackageManager.GET_PERMISSIONS);
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            // Returns at the first receiver guarded by the SEND permission; no receivers, or none
            // guarded, fall through to the exception after the try.
            if (info.receivers != null)
                for (ActivityInfo receiver : info.receivers)
                    if (SEND_PERMISSION.equals(receiver.permission))
                        return;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + Manifest.permission.C2D_MESSAGE);
        }
        throw new IllegalStateException("No receiver allowed to receive " + SEND_PERMISSION);
    }

    /**
     * "" when the device has no registration id yet.
     */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String senderId) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage(GSF_PACKAGE);
        // The PendingIntent in the app extra names this package to the GSF service, and
        // FLAG_IMMUTABLE stops the wrapped empty intent from being filled in by others.
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", senderId);
        context.startService(intent);
    }

    public static void unregister(Context context) {
        Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        context.startService(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    /**
     * Package-private, so only GCM code in this package writes the id; unregistering stores ""
     * rather than removing the key.
     */
    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    /**
     * Each call opens the same named file, so values written through one call are seen by the
     * next.
     */
    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
