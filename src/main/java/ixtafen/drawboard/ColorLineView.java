/*
 * Draws one marker bitmap from a drawable resource, shifted sideways by setOffset. Either
 * setOffset or onDraw decodes the bitmap when it is absent, and it is recycled when the view
 * leaves its window, so the next call decodes it again.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.paperone.R;

class ColorLineView extends View {
    private Matrix matrix = new Matrix();
    private Bitmap lineBitmap;

    public ColorLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(int x, int y) {
        if (lineBitmap == null) {
            lineBitmap = BitmapFactory.decodeResource(AppState.context.getResources(), R.drawable.colorometers_colorline_line);
        }
        matrix.reset();
        // Centres the marker on x and ignores y; with a 20-pixel-wide bitmap and x = 100, drawing
        // starts at 90. The matrix is reset first so offsets do not accumulate.
        matrix.postTranslate(x - lineBitmap.getWidth() / 2, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (lineBitmap != null) {
            lineBitmap.recycle();
            lineBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lineBitmap == null) {
            lineBitmap = BitmapFactory.decodeResource(AppState.context.getResources(), R.drawable.colorometers_colorline_line);
        }
        canvas.drawBitmap(lineBitmap, matrix, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
