package shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.App;
import app.engine2.SubscriptionPrefs;
import ixtafen.drawboard.TouchPoint;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushRulesTest {

    /** The ruler pen's detector turns a hand-drawn triangle into a filled triangle, not an ellipse or a box. */
    @Test
    public void rulerSnapsADrawnTriangleToATriangle() {
        float[] corners = {50, 50, 250, 50, 150, 220, 50, 50};
        List<TouchPoint> points = new ArrayList<>();
        for (int i = 2; i < corners.length; i += 2) {
            for (int k = 0; k < 50; k++) {
                points.add(new TouchPoint(corners[i - 2] + (corners[i] - corners[i - 2]) * k / 50f + k % 3,
                        corners[i - 1] + (corners[i + 1] - corners[i - 1]) * k / 50f));
            }
        }
        StrokeShapeDetector.ShapeResult result = StrokeShapeDetector.detectShape(points);

        Bitmap shape = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        new Canvas(shape).drawPath(result.path, new Paint());
        assertTrue(Color.alpha(shape.getPixel(150, 100)) > 0);
        assertTrue(Color.alpha(shape.getPixel(70, 58)) > 0);
        assertEquals(0, Color.alpha(shape.getPixel(60, 210)));
    }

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
