/*
 * Maps each analytics tracker kind to its XML configuration resource. getTracker builds a new
 * Google Analytics Tracker from that resource on every call, and TrackerCache calls it once per
 * key and keeps the result.
 */
package com.zalvavik.whitelabel.analytics;

import android.content.Context;

import com.zalvavik.whitelabel.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public enum TrackerCacheKey {
    APP_TRACKER(R.xml.app_tracker),
    GLOBAL_TRACKER(R.xml.global_tracker),
    ECOMMERCE_TRACKER(R.xml.ecommerce_tracker);

    private int configResourceId;

    TrackerCacheKey(int aConfigResourceId) {
        configResourceId = aConfigResourceId;
    }

    public Tracker getTracker(Context aContext) {
        return GoogleAnalytics.getInstance(aContext).newTracker(configResourceId);
    }

    public int getConfigResourceId() {
        return configResourceId;
    }
}
