/*
 * Static pass-through hooks for an ad adapter around an activity: provideContext hands back the
 * context it receives, and the start and stop callbacks do nothing.
 */
package app.ad;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class AdActivityHelper<T> {
    public static Context provideContext(AdAdapter ad, @NonNull Context context, @NonNull Activity activity) {
        return context;
    }

    public static void onActivityStarted(AdAdapter ad, @NonNull Activity activity) {
    }

    public static void onActivityStopped(AdAdapter ad, @NonNull Activity activity) {
    }


}
