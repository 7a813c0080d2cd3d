/*
 * Erases by drawing the finger's path into the shared cache bitmap, with a DST_OUT transfer mode
 * set through the base class; under DST_OUT, the more opaque the source, the more existing content
 * is removed. drawStroke extends one path per stroke and repaints it on every move. onTouchUp
 * clears that path and applies the current alpha and size for the next stroke. Points are used in
 * view coordinates as received.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

/**
 * 橡皮擦，这里实现是一个特殊的画笔，且绘制的阶段就把新内容绘制到当前内容上面。
 */
public class RubberBrush extends Brush {
    private Paint paint = new Paint();
    private TouchPoint mLastPoint;
    private Path path;
    Bitmap cacheBitmap;
    Canvas cacheCanvas;

    public RubberBrush(DrawingView paintView) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AppState.context.getResources().getDimension(R.dimen.rubber_pensize));
        setColor(Color.WHITE);
        path = new Path();
        cacheBitmap = AppState.catchView.getCacheBitmap();
        cacheCanvas = new Canvas(cacheBitmap);
        setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        value = AppState.context.getResources().getDimension(R.dimen.rubber_pensize);
        minValue = AppState.context.getResources().getDimension(R.dimen.rubber_pensize_min);
        maxValue = AppState.context.getResources().getDimension(R.dimen.rubber_pensize_max);
        setSizeByValue(value);
        finished = true;
    }

    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint currentPoint) {
        if (currentPoint == null) {
            return null;
        }
        int x2 = (int) (paint.getStrokeWidth() / 2);
        // A 100-pixel corner radius smooths jittery samples into a rounded eraser stroke.
        paint.setPathEffect(new CornerPathEffect(100));
        if (mLastPoint != null) {
            path.lineTo(currentPoint.pointX, currentPoint.pointY);
            // The cache is wiped and the whole path redrawn on each move, so it holds exactly the
            // current stroke and never stacked partial copies.
            cacheBitmap.eraseColor(Color.TRANSPARENT);
            cacheCanvas.drawPath(path, paint);
        } else {
            // With no previous point this is a stroke's first sample, so it only starts the path,
            // and nothing is drawn until the second sample.
            path.moveTo(currentPoint.pointX, currentPoint.pointY);

        }
        AppState.catchView.invalidate();
        mLastPoint = currentPoint;
        return new Rect((int) currentPoint.pointX - x2, (int) currentPoint.pointY - x2,
                (int) currentPoint.pointX + x2, (int) currentPoint.pointY + x2);
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return "RubberBrush";
    }

    @Override
    public float getBrushWidth() {
        return paint.getStrokeWidth();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void onTouchUp(float x, float y, long time) {
        mLastPoint = null;
        path.reset();
        paint.setColor(Color.WHITE);
        // Maps alpha 0–100 onto 2–255: 0 gives 2, 50 gives 128 and 100 gives 255.
        paint.setAlpha((int) (2 + (253f * (alpha / 100f))));
        // Interpolates the width between the dimension limits by the size percentage; for example,
        // min 10, max 50 and size 50 give 30.
        paint.setStrokeWidth(minValue + (maxValue - minValue) * (size / 100f));
    }

    @Override
    public Brush clone() throws CloneNotSupportedException {
        return new DefaultBrush(getColor());
    }
}
