/*
 * Wraps Firebase Remote Config lookups in a callback API and keeps the services' debug flag that
 * DebugLog reads.
 */
package com.ixtafen.service.core;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtafen.service.core.info.ValueInfo;

/**
 * The services' online parameters, read from the app's remote config. A parameter that is not set
 * there is answered with null.
 */
public class IxtafenServiceConfig {
    private static boolean debug;

    public interface ParamCallback {
        void onResult(@Nullable ValueInfo valueInfo);
    }

    public static void init(Context context) {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * Package-private; DebugLog reads it.
     */
    static boolean isDebug() {
        return debug;
    }

    /** Nothing is cached here: every parameter is read from the remote config when asked. */
    public static void cleanCache() {
    }

    /** Answers on the caller's thread. */
    public static void getParam(String key, ParamCallback callback) {
        String value = FirebaseRemoteConfig.getInstance().getString(key);
        // Remote Config answers a key it doesn't know with an empty string, so a parameter whose
        // value is empty is also reported as not set.
        if (value == null || value.isEmpty()) {
            DebugLog.log("IxtafenServiceConfig", key + " not set");
            callback.onResult(null);
            return;
        }
        // Only value is filled; isABTest stays false and abTestName stays null.
        ValueInfo info = new ValueInfo();
        info.value = value;
        callback.onResult(info);
    }
}
