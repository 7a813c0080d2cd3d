/*
 * Shows short toasts while dropping a repeat of the last message that arrives within a second,
 * keeping the last message and time in static fields shared by all callers. The toast is shown
 * directly when PictureThreadUtils.m() returns true, otherwise inside a Runnable handed to
 * PictureThreadUtils.n.
 */
package common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.AppHolder;

import com.luck.picture.lib.thread.PictureThreadUtils;

public class ToastUtils {

    /**
     * Compared through TextUtils.equals, so two null messages count as equal.
     */
    private static String lastMessage;
    private static long lastToastTime;

    // Returns true when called within a second of the last call that was not throttled.
    public static boolean isThrottled() {
        long now = System.currentTimeMillis();
        if (now - lastToastTime < 1000) {
            return true;
        }
        lastToastTime = now;
        return false;
    }

    public static void showToast(final Context context, final String message) {
        // isThrottled runs first and resets the timer whenever a second has passed; a message
        // repeated every 600 ms shows at 0 ms, is dropped at 600 ms and shows again at 1200 ms.
        if (isThrottled() && TextUtils.equals(message, lastMessage)) {
            return;
        }
        // The AppHolder context takes precedence; the caller's context is used only when that is
        // null.
        Context appContext = AppHolder.getInstance().getContext();
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        final Context finalContext = appContext;
        if (PictureThreadUtils.m()) {
            Toast.makeText(finalContext, message, Toast.LENGTH_SHORT).show();
            lastMessage = message;
        } else {
            // The Runnable resolves the context again when it runs, and lastMessage is updated
            // only after the toast is shown.
            PictureThreadUtils.n(new Runnable() {
                @Override
                public void run() {
                    Context appContext = AppHolder.getInstance().getContext();
                    if (appContext == null) {
                        appContext = context.getApplicationContext();
                    }
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    lastMessage = message;
                }
            });
        }
    }
}
