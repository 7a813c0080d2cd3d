/*
 * Writes a debug-level logcat line when IxtafenServiceConfig.setDebug turned the flag on or App
 * reports debug.
 */
package com.ixtafen.service.core;

import android.util.Log;

import app.App;

/**
 * Log lines written only while the services or the app are in debug mode.
 */
public class DebugLog {
    public static void log(String tag, String msg) {
        if (IxtafenServiceConfig.isDebug() || App.isDebug()) {
            Log.d(tag, msg);
        }
    }
}
