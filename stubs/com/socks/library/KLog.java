package com.socks.library;

import android.util.Log;

/**
 * Stand-in for the KLog logging library: writes to android.util.Log.
 */
public class KLog {
    private static final String TAG = "KLog";

    public static void e() {
        Log.e(TAG, "execute");
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
