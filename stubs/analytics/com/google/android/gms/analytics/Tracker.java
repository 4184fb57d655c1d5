// Stand-in for Google Analytics, which is not served here: a plain replacement that only records
// the hits it is sent, written from the app's calls.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records each hit it is sent, with the current screen name under "&cd"; nothing leaves the
 * device.
 */
public class Tracker {

    final String trackingId;
    final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>(hit);
        if (screenName != null)
            copy.put("&cd", screenName);
        hits.add(copy);
    }
}
