/*
 * Lazily creates and keeps one Google Analytics Tracker per TrackerCacheKey, using the context
 * given at construction. getTracker is synchronized, so concurrent first calls through it for the
 * same key create one tracker.
 */
package com.zalvavik.whitelabel.analytics;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;

public class TrackerCache extends EnumMap<TrackerCacheKey, Tracker> {
    private Context mContext;
    public final Object LOCK = new Object();

    public TrackerCache(Context context) {
        super(TrackerCacheKey.class);

        this.mContext = context;
    }

    public synchronized Tracker getTracker(TrackerCacheKey aCacheKey) {
        if (!this.containsKey(aCacheKey))
            put(aCacheKey, aCacheKey.getTracker(mContext));

        return get(aCacheKey);
    }
}
