/*
 * Collects unrelated static helpers. Only isFastClick keeps state, the time of the last accepted
 * click, which a test resets through reflection between runs.
 */
package util;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import app.App;

/**
 * Small UI helpers: click debounce, dp to px, a toast on the main thread, and a class lookup
 * that answers null when the class is absent.
 */
public class ClassLoaderUtil {
    private static long lastClickTime;

    /** True when called within a second of the last click that went through. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A stored time of 0 means no click yet, so the first call always passes. For example,
        // clicks at 5000, 5400 and 6100 ms give false, true and false, because the rejected click
        // at 5400 doesn't move the mark.
        if (lastClickTime != 0 && now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static int dpToPx(int dp) {
        // Uses the system resources' density rather than an app context, and rounds: 3 dp at
        // density 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    public static void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
