/*
 * Inserts a MediaStore image row named from the title or the current time, opens an output stream
 * on the new URI and compresses the bitmap into it at quality 100. Only an exact "image/jpeg"
 * selects JPEG; any other mime, null included, gives PNG. On Android Q and later the row goes
 * under the Pictures relative path. Returns the URI, or null when the insert or the write fails.
 */
package media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

import util2.StreamUtil;

/**
 * Puts a bitmap into the device's picture album through MediaStore. A wildcard type such as
 * "image/*" is stored as PNG; "image/jpeg" is stored as JPEG. A null title gets a time-stamped name.
 */
public class GallerySaver {

    public static Uri saveImage(ContentResolver resolver, Bitmap bitmap, String mime, String title) {
        boolean jpeg = "image/jpeg".equals(mime);
        String name = (title != null ? title : "paper_" + System.currentTimeMillis()) + (jpeg ? ".jpg" : ".png");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, jpeg ? "image/jpeg" : "image/png");
        // DATE_ADDED is in seconds, hence the division of the millisecond clock.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        OutputStream out = null;
        try {
            out = resolver.openOutputStream(uri);
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // a failed write leaves no half-written entry in the album
            resolver.delete(uri, null, null);
            return null;
        } finally {
            // The finally block also runs on the failure path, closing the stream after the row
            // has been deleted.
            StreamUtil.close(out);
        }
        return uri;
    }
}
