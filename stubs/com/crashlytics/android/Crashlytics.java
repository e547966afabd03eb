package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics crash reports: writes to the log.
 */
public class Crashlytics {
    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "exception", throwable);
    }
}
