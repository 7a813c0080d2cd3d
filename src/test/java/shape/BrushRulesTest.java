package shape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.App;
import app.engine2.SubscriptionPrefs;

@RunWith(RobolectricTestRunner.class)
public class BrushRulesTest {

    /** The paid pens (and the other gated features) open only once everything is unlocked. */
    @Test
    public void paidPensStayLockedUntilUnlockAll() {
        App.init(RuntimeEnvironment.getApplication());
        boolean[] allowed = {true};
        PermissionRequest.request(RuntimeEnvironment.getApplication(), "Brush_pen_magic", a -> allowed[0] = a);
        assertFalse(allowed[0]);

        SubscriptionPrefs.getInstance().putBoolean("unlock_all", true);
        PermissionRequest.request(RuntimeEnvironment.getApplication(), "Brush_pen_magic", a -> allowed[0] = a);
        assertTrue(allowed[0]);
    }
}
