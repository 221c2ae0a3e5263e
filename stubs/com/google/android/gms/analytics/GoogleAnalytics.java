// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics fails at run time here): one instance per process that makes trackers and logs each one.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(int aConfigResId) {
        Log.i("GoogleAnalytics", "New tracker from config resource " + aConfigResId);
        return new Tracker();
    }
}
