package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's SDK set-up (not served here): keeps the user's consent and logs under the
 * tag "UMConfigure".
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static final String TAG = "UMConfigure";
    private static boolean policyGranted;

    /**
     * Only logs the flag. The calls below log either way, while Umeng's switch silences its own
     * log.
     */
    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "log " + enabled);
    }

    public static void preInit(Context context, String appKey, String channel) {
        Log.i(TAG, "preInit " + appKey + " " + channel);
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    /** Starts collecting only once the user granted the policy. */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, (policyGranted ? "init " : "init refused, policy not granted: ") + appKey + " " + channel);
    }
}
