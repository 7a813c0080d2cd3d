/*
 * Resamples bitmaps by a scale factor in two ways. scaleBitmap draws the source through a shared
 * filtering paint onto a new canvas filled with a background colour, and can recycle the source.
 * scale asks Bitmap.createScaledBitmap for a filtered copy. Both round each side and keep it at
 * least one pixel.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap resampling for pictures shown or stored by the drawing board.
 */
public class BitmapFilter {
    private static Paint paint;

    /**
     * Prepares the filtering paint of scaleBitmap (the main page calls it once at start).
     */
    public static void init() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * A new opaque bitmap of src scaled by factor, drawn over the colour bg (thumbnails); src is
     * recycled when recycleSource is set.
     */
    public static Bitmap scaleBitmap(Bitmap src, float factor, int bg, boolean recycleSource) {
        // The paint is built lazily, so calls made before init still get filtering.
        if (paint == null) init();
        // Each side rounds to nearest and never drops below 1. A 100x3 source at factor 0.1 gives
        // 10x1 rather than a zero height, which createBitmap would reject.
        int w = Math.max(1, Math.round(src.getWidth() * factor));
        int h = Math.max(1, Math.round(src.getHeight() * factor));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(bg);
        canvas.drawBitmap(src, null, new Rect(0, 0, w, h), paint);
        if (recycleSource) src.recycle();
        return out;
    }

    /**
     * A new bitmap of src scaled by factor (at least 1x1 px), filtered; src is left as it is.
     */
    public static Bitmap scale(Bitmap src, float factor) {
        int w = Math.max(1, Math.round(src.getWidth() * factor));
        int h = Math.max(1, Math.round(src.getHeight() * factor));
        Bitmap out = Bitmap.createScaledBitmap(src, w, h, true);
        // createScaledBitmap may hand back src itself when the size is unchanged; copying then
        // keeps the result a new bitmap.
        return out == src ? src.copy(src.getConfig(), true) : out;
    }
}
