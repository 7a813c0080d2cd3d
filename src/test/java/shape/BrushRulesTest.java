/*
 * Checks PermissionRequest's gate on a paid pen over a bare Activity. While unlock_all is unset,
 * the callback gets false and a dialog is shown. Once SubscriptionPrefs stores unlock_all as true,
 * the same request passes true.
 */
package shape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.App;
import app.engine2.SubscriptionPrefs;

@RunWith(RobolectricTestRunner.class)
public class BrushRulesTest {

    /** The paid pens (and the other gated features) open only once everything is unlocked. */
    @Test
    public void paidPensStayLockedUntilUnlockAll() {
        App.init(RuntimeEnvironment.getApplication());
        // the page's activity: a locked request offers the buy dialog over it
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts as true, so the first assertion passes only if the callback actually ran and
        // received false.
        boolean[] allowed = {true};
        PermissionRequest.request(page, "Brush_pen_magic", a -> allowed[0] = a);
        assertFalse(allowed[0]);
        ShadowDialog.getLatestDialog().dismiss();

        SubscriptionPrefs.getInstance().putBoolean("unlock_all", true);
        PermissionRequest.request(page, "Brush_pen_magic", a -> allowed[0] = a);
        assertTrue(allowed[0]);
    }
}
