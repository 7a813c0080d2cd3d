/*
 * Logs billing messages to logcat under the fixed tag BillingEasy.
 */
package com.ixtafen.lib.billing.core.utils;

import android.util.Log;

public class BillingEasyLog {
    private static final String TAG = "BillingEasy";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
