/*
 * Holds one undo entry as a plain mutable record: the target layer, the bitmap, its position, its
 * scale and its blend mode. The constructor only stores its arguments; nothing here draws or
 * copies the bitmap.
 */
package ixtafen.drawboard;

import android.graphics.Bitmap;
import android.graphics.Xfermode;

import ixtafen.drawboard.drawpad.DrawLayer;

/**
 * One undo entry: bitmap is drawn onto layer at (x, y), scaled by scale, with xfermode (null for
 * plain source-over).
 */
public class StrokeBitmap {
    public DrawLayer layer;
    public Bitmap bitmap;
    public float x;
    public float y;
    public float scale;
    public Xfermode xfermode;

    public StrokeBitmap(DrawLayer layer, Bitmap bitmap, float x, float y, float scale, Xfermode xfermode) {
        this.layer = layer;
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.xfermode = xfermode;
    }
}
