/*
 * Sends through Analytics.logEvent with a fresh empty Bundle on each call.
 */
package util;

import android.os.Bundle;

import analytics.Analytics;

/**
 * Logs a parameterless analytics event, such as "interstitial" after an interstitial ad.
 */
public class EventLogger {

    public static void logEvent(String event) {
        Analytics.logEvent(event, new Bundle());
    }
}
