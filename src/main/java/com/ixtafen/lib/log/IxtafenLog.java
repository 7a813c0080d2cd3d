/*
 * Static wrappers over android.util.Log; every tag starts with Ixtafen, and most methods add a
 * suffix for their part.
 */
package com.ixtafen.lib.log;

import android.util.Log;

import java.util.Map;

/** The SDK's logger on android.util.Log, one tag per part. */
public class IxtafenLog {
    private static final String TAG = "Ixtafen";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * The same call as i; both log at info level under Ixtafen.
     */
    public static void iMust(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Passing the Throwable lets logcat print its stack trace.
     */
    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void logBilling(String msg) {
        Log.i(TAG + "-Billing", msg);
    }

    public static void logAdInfo(String msg) {
        Log.i(TAG + "-Ad", msg);
    }

    public static void logAdError(String msg) {
        Log.e(TAG + "-Ad", msg);
    }

    public static void logSdkInfo(String msg) {
        Log.i(TAG + "-Sdk", msg);
    }

    public static void logSdkError(String msg) {
        Log.e(TAG + "-Sdk", msg);
    }

    /**
     * The lib name becomes the tag suffix, so lib Ads logs under Ixtafen-Ads.
     */
    public static void logLibInfo(String lib, String msg) {
        Log.i(TAG + "-" + lib, msg);
    }

    public static void logLibError(String lib, String msg) {
        Log.e(TAG + "-" + lib, msg);
    }

    public static void logLibError(String lib, String msg, Throwable t) {
        Log.e(TAG + "-" + lib, msg, t);
    }

    public static void logEvent(String platform, String event, Map<String, Object> params) {
        // For example, platform p, event buy and params {value=1} log "[p] buy {value=1}" under
        // Ixtafen-Event.
        Log.i(TAG + "-Event", "[" + platform + "] " + event + " " + params);
    }
}
