// Stand-in for Google Analytics' Tracker (play-services-analytics fails at run time here): logs each hit it is sent,
// tagged with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> vHit = new HashMap<>(params);
        if (mScreenName != null) {
            vHit.put("screen", mScreenName);
        }
        Log.i("GoogleAnalytics", "Hit: " + vHit);
    }
}
