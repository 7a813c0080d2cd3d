package com.fineboost.sdk.dataacqu;

import android.content.Context;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Fineboost's data agent (not served here). It keeps the user profile on the device
 * (set, add, set once) and logs events under the tag "YFDataAgent" instead of uploading them.
 */
public class YFDataAgent {
    private static final String TAG = "YFDataAgent";
    private static final Map<String, Object> profile = new HashMap<>();
    private static boolean log;

    public static void setLogSwitch(boolean on) {
        log = on;
    }

    /** Nothing is uploaded, so the local agent is ready at once. */
    public static void init(Context context, AcquInitCallBack callBack) {
        if (callBack != null) {
            callBack.onInitSuccess();
        }
    }

    public static void trackEvents(String event, Map<String, Object> params) {
        Log.i(TAG, "event " + event + " " + params);
    }

    public static synchronized void trackUserSet(Map<String, Object> params) {
        profile.putAll(params);
        print("set", params);
    }

    public static synchronized void trackUserSetOnce(Map<String, Object> params) {
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (!profile.containsKey(e.getKey())) {
                profile.put(e.getKey(), e.getValue());
            }
        }
        print("set once", params);
    }

    /** Numbers are added to the profile's value of the same name. */
    public static synchronized void trackUserAdd(Map<String, Object> params) {
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object old = profile.get(e.getKey());
            if (e.getValue() instanceof Number) {
                double base = old instanceof Number ? ((Number) old).doubleValue() : 0;
                profile.put(e.getKey(), base + ((Number) e.getValue()).doubleValue());
            }
        }
        print("add", params);
    }

    public static void trackAttributionUserOnce(String network, String trackerName) {
        Map<String, Object> attribution = new HashMap<>();
        attribution.put("network", network);
        attribution.put("tracker_name", trackerName);
        trackUserSetOnce(attribution);
    }

    private static void print(String what, Map<String, Object> params) {
        if (log) {
            Log.i(TAG, "user " + what + " " + params);
        }
    }
}
