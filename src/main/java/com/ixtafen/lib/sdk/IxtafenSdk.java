/*
 * A static facade that forwards activity lifecycle calls and privacy consent to IxtafenAd.
 */
package com.ixtafen.lib.sdk;

import android.app.Activity;

import com.ixtafen.lib.ad.IxtafenAd;

/**
 * The app's entry to the SDK: starts IxtafenAd with the first activity and hands it the activity
 * lifecycle and the accepted privacy policy.
 */
public final class IxtafenSdk {

    private IxtafenSdk() {
    }

    public static void onCreate(Activity activity) {
        // init runs on every onCreate with the activity's Application, before the activity itself
        // is forwarded.
        IxtafenAd.init(activity.getApplication());
        IxtafenAd.onCreate(activity);
    }

    public static void onResume(Activity activity) {
        IxtafenAd.onResume(activity);
    }

    public static void onPause(Activity activity) {
        IxtafenAd.onPause(activity);
    }

    public static void onDestroy(Activity activity) {
        IxtafenAd.onDestroy(activity);
    }

    public static void agreePrivacy(Activity activity) {
        // Consent is given for the Application, not for the activity that asked.
        IxtafenAd.agreePrivacy(activity.getApplication());
    }
}
