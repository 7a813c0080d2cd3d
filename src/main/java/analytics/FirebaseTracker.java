/*
 * Thin static wrappers that log an event or set a user property on the FirebaseAnalytics instance
 * for the given context.
 */
package analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {

    /**
     * The lint suppression silences the missing-permission warning for these calls; name and
     * params reach Firebase unchanged.
     */
    @SuppressLint("MissingPermission")
    public static void logEvent3(Context context, String name, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    @SuppressLint("MissingPermission")
    public static void setUserProperty3(Context context, String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }
}
