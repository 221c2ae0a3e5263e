// Stand-in for Firebase Crash Reporting's FirebaseCrash (not served in usable form): logs the messages and reports via android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    public static void log(String aMessage) {
        Log.i(TAG, aMessage);
    }

    public static void report(Throwable aThrowable) {
        Log.e(TAG, "Reported: " + aThrowable, aThrowable);
    }
}
