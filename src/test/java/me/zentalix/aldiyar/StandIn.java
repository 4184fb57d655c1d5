package me.zentalix.aldiyar;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers of stubs/server once, points the app's addresses at them, and waits
 * on the main looper for answers that arrive from other threads.
 */
public final class StandIn {

    static StandInServer server;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("aldiyar.server", server.url());
        }
        return server;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }
}
