/*
 * Draws a pick-marker bitmap centred on the point given to setPosition. The bitmap is decoded from
 * resources on first use, recycled when the view leaves the window, and decoded again if it is
 * needed later. setPosition only updates the matrix, so the new spot appears on the next draw.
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

/**
 * 取色位置指示图标
 */
class PickView extends View{
    private Matrix matrix = new Matrix();
    private Bitmap bitmap;

    public PickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int x, int y){
        if (bitmap == null){
            bitmap = BitmapFactory.decodeResource(AppState.context.getResources(), R.drawable.colorometers_pick);
        }
        matrix.reset();
        // Shifts by half the bitmap size so its centre lands on (x, y); e.g. a 40x40 bitmap at
        // (100, 200) is drawn from (80, 180).
        matrix.postTranslate(x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null){
            bitmap = BitmapFactory.decodeResource(AppState.context.getResources(), R.drawable.colorometers_pick);
        }
        canvas.drawBitmap(bitmap, matrix, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

}
