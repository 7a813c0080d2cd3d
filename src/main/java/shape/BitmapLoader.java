/*
 * Turns file paths and stored bytes into bitmaps that the drawing code can draw into, and turns
 * bitmaps back into PNG bytes.
 */
package shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Decodes pictures for the drawing surface into mutable ARGB_8888 bitmaps; null when the data
 * is not an image.
 */
public class BitmapLoader {

    /**
     * A picked photo or a saved background, by file path.
     */
    public static Bitmap loadBitmap(String path) {
        // decodeFile gives null for a missing or unreadable file, and mutable passes the null on.
        return mutable(BitmapFactory.decodeFile(path));
    }

    /**
     * A layer picture kept in the database.
     */
    public static Bitmap decodeBitmap(byte[] data) {
        // A null array throws here; bytes that are not an image decode to null.
        return mutable(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    /**
     * PNG bytes of a picture, as the thumbnail column keeps them.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap mutable(Bitmap decoded) {
        // A decode that is already mutable comes back as it is, in its own pixel format.
        if (decoded == null || decoded.isMutable()) return decoded;
        Bitmap copy = decoded.copy(Bitmap.Config.ARGB_8888, true);
        // The immutable decode is freed at once, so only the copy stays alive.
        decoded.recycle();
        return copy;
    }
}
