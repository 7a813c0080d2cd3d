package shape;

import android.content.Context;

import app.engine2.SubscriptionPrefs;

/**
 * Gate of the paid features of the drawing page ("Brush_pen_*", "CustomColors", "InputText"): they
 * are allowed once everything is unlocked (SubscriptionPrefs "unlock_all"). "Layers" passes: the
 * layer manager itself sends a free user's third layer to the buy dialog.
 */
public class PermissionRequest {

    public interface PermissionCallback {
        void onConfirmed(boolean isAllow);
    }

    /**
     * Nothing to prepare: each request reads the unlock state afresh, so a purchase made on the
     * page counts at the next request.
     */
    public static void init() {
    }

    /**
     * Answers on the caller's thread.
     */
    public static void request(Context context, String feature, PermissionCallback callback) {
        callback.onConfirmed("Layers".equals(feature) || SubscriptionPrefs.getInstance().isAllUnlocked());
    }
}
