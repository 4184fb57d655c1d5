/*
 * Creates shared resources once per process. onCreate sets the two static typefaces and starts the
 * image loader, so screens may read them only after the application has started. getDefaultTracker
 * builds the analytics tracker on first use.
 */
package me.zentalix.aldiyar;

import android.app.Application;
import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up what every screen shares: the typefaces, Universal Image Loader and the analytics
 * tracker.
 */
public class UILApplication extends Application {

    public static Typeface DefaultTypeFace;
    public static Typeface TitleTypeFace;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        DefaultTypeFace = Typeface.create("sans-serif", Typeface.NORMAL);
        TitleTypeFace = Typeface.create("serif", Typeface.BOLD);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }

    public synchronized Tracker getDefaultTracker() {
        // synchronized makes concurrent first calls share one tracker instead of creating two.
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-ALDIYAR");
        return mTracker;
    }
}
