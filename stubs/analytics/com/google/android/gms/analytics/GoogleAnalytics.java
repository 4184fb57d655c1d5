// Stand-in for Google Analytics, which is not served here: a plain replacement that only records
// the hits it is sent, written from the app's calls.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * One instance per process; hands out Trackers that keep their hits in memory.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
