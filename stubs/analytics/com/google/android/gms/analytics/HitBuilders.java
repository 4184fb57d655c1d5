// Stand-in for Google Analytics, which is not served here: a plain replacement that only records
// the hits it is sent, written from the app's calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for the two kinds of hit the app sends: screen views and events.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private String category;
        private String action;

        public EventBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public EventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "event");
            if (category != null)
                hit.put("&ec", category);
            if (action != null)
                hit.put("&ea", action);
            return hit;
        }
    }
}
