/*
 * Answers through a callback whether a paid feature of the drawing page may be used, reading the
 * unlock state afresh on every request.
 */
package shape;

import android.content.Context;

import app.engine2.SubscriptionPrefs;
import ixtafen.drawboard.BuyDialog;
import lifecycle.ActivityHolder;

/**
 * Gate of the paid features of the drawing page ("Brush_pen_*", "CustomColors", "InputText"): they
 * are allowed once everything is unlocked (SubscriptionPrefs "unlock_all"); while locked, the gate
 * offers the buy dialog and refuses. "Layers" passes: the layer manager itself sends a free user's
 * third layer to the buy dialog.
 */
public class PermissionRequest {

    /**
     * Called exactly once per request, with true when the feature may be used.
     */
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
        // Only the exact name "Layers" skips the unlock check; any other feature name needs
        // everything unlocked.
        boolean allowed = "Layers".equals(feature) || SubscriptionPrefs.getInstance().isAllUnlocked();
        if (!allowed) {
            // The dialog uses the current activity's fragment manager, with the feature name as
            // its tag, and the request does not wait for it.
            new BuyDialog(context).show(ActivityHolder.getActivity().getFragmentManager(), feature);
        }
        // A refused request answers false right after the dialog opens, so a purchase made in the
        // dialog counts only at the next request.
        callback.onConfirmed(allowed);
    }
}
