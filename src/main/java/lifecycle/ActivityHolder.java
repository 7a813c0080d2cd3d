/*
 * Keeps static references to the current and the resumed activity, which CALLBACKS updates once it
 * is registered with the Application. Created, started and resumed all overwrite current. Paused
 * clears resumed, and destroyed clears either field only when it holds that same activity. The
 * four current getters return the same field, and getHandler lazily builds one main-looper
 * Handler.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Tracks the current activity through the activity lifecycle callbacks (App.init registers
 * CALLBACKS). The current activity is the last one created, started or resumed and not yet
 * destroyed; the resumed one is cleared when it pauses.
 */
public class ActivityHolder {
    private static Activity current;
    private static Activity resumed;
    private static Handler handler;

    public static final Application.ActivityLifecycleCallbacks CALLBACKS =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    current = activity;
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    current = activity;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    current = activity;
                    resumed = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // The identity check keeps a late pause of an older activity from clearing the
                    // one that resumed after it.
                    if (resumed == activity) resumed = null;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // When the current activity is destroyed, current stays null until another
                    // activity is created, started or resumed.
                    if (current == activity) current = null;
                    if (resumed == activity) resumed = null;
                }
            };

    public static Activity getCurrentActivity() {
        return current;
    }

    public static Activity getActivity() {
        return current;
    }

    public static Activity getTopActivity() {
        return current;
    }

    public static Activity currentActivity() {
        return current;
    }

    public static Activity resumedActivity() {
        return resumed;
    }

    /** The key that ad slots of this activity are kept under. */
    public static String sceneKeyOf(Activity activity) {
        // A null activity gives null. Otherwise the key is the full class name, so two instances
        // of one activity class share a key.
        return activity == null ? null : activity.getClass().getName();
    }

    /**
     * Synchronized, so concurrent first calls build only one Handler.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }
}
