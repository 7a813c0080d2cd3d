package imaging;

import android.graphics.Bitmap;

/**
 * Bitmap resampling for pictures shown or stored by the drawing board.
 */
public class BitmapFilter {

    /**
     * A new bitmap of src scaled by factor (at least 1x1 px), filtered; src is left as it is.
     */
    public static Bitmap scale(Bitmap src, float factor) {
        int w = Math.max(1, Math.round(src.getWidth() * factor));
        int h = Math.max(1, Math.round(src.getHeight() * factor));
        Bitmap out = Bitmap.createScaledBitmap(src, w, h, true);
        return out == src ? src.copy(src.getConfig(), true) : out;
    }
}
