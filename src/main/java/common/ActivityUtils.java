/*
 * Finds out whether a Context can still be used by unwrapping ContextWrapper layers until it
 * reaches an Activity, whose finishing and destroyed flags decide.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Checks made before loading images into a screen.
 */
public class ActivityUtils {

    /**
     * False when the context is, or wraps, an Activity that is finishing or destroyed; any other
     * non-null context is usable.
     */
    public static boolean isValid(Context context) {
        // The loop stops at the first Activity, since Activity is itself a ContextWrapper; a null
        // base context also ends it, and the method then returns false.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
