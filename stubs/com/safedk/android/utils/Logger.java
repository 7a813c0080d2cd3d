package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for the SafeDK logger that wraps some activity starts: writes to the Android log.
 */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
