/*
 * Holds the shared math of the brushes: distances and angles between touch points, resizing of
 * stamp bitmaps, and getScale, which finds the factor that fills a box.
 */
package shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Point geometry and stamp scaling for the brushes and the drawing surface.
 */
public class BitmapMath {

    public static float distance(float x1, float y1, float x2, float y2) {
        // hypot avoids overflow when it squares the differences.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Direction from (x1, y1) to (x2, y2) in degrees, such that with r = 180 - angle the step
     * (-sin r, -cos r) points towards (x2, y2): down gives 0, left 90, up 180, right -90.
     */
    public static float angle(float x1, float y1, float x2, float y2) {
        // Screen y grows downwards. For example, from (0, 0) to (-10, 0), atan2(10, 0) gives 90;
        // then r = 90 makes the step (-1, 0), which points left.
        return (float) Math.toDegrees(Math.atan2(x1 - x2, y2 - y1));
    }

    public static Bitmap scaleBitmap(Bitmap src, float scale, int alpha) {
        // This overload always filters, which smooths the scaled stamp.
        return scaleBitmap(src, scale, alpha, true);
    }

    /**
     * Returns a new ARGB_8888 bitmap of src scaled by scale (at least 1x1 px) and drawn with the
     * paint alpha 0-255. src is left as it is, so callers may keep and reuse it.
     */
    public static Bitmap scaleBitmap(Bitmap src, float scale, int alpha, boolean filter) {
        // Rounding plus the floor of 1 keeps tiny scales valid. For example, a 100 x 50 stamp at
        // 0.005 gives 0.5 and 0.25, which round to 1 and 0, and the 0 becomes 1.
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        paint.setAlpha(alpha);
        Matrix matrix = new Matrix();
        // The matrix scales to the rounded size and not by scale itself, so the stamp fills the
        // whole bitmap. For example, a width of 101 at 0.5 gives 51 px and a factor of 51 / 101.
        matrix.setScale(w / (float) src.getWidth(), h / (float) src.getHeight());
        new Canvas(out).drawBitmap(src, matrix, paint);
        return out;
    }

    /**
     * Scale that covers a dstW x dstH box with a srcW x srcH bitmap.
     */
    public static float getScale(int srcW, int srcH, int dstW, int dstH) {
        // The larger ratio wins, so one side fits and the other overflows. For example, 200 x 100
        // into 100 x 100 gives max(0.5, 1) = 1.
        return Math.max(dstW / (float) srcW, dstH / (float) srcH);
    }
}
