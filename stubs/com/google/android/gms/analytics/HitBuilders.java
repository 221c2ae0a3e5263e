// Stand-in for Google Analytics' HitBuilders (play-services-analytics fails at run time here): builds the hit maps Tracker.send logs.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> vHit = new HashMap<>();
            // This stub uses plain keys such as "type", whereas the real builders use Measurement
            // Protocol keys such as "&t".
            vHit.put("type", "screenview");
            return vHit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> mHit = new HashMap<>();

        public EventBuilder() {
            mHit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }
}
