/*
 * Draws one round dot per touch sample with a fixed 5-pixel stroke, and returns the rectangle it
 * covered so that only that area needs redrawing.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import ixtafen.drawboard.TouchPoint;

/**
 * 点状画笔，在触摸点处绘制一个圆点。
 */
public class DefaultBrush extends Brush {
    private Paint paint = new Paint();

    public DefaultBrush(int color) {
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5);
    }

    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint currentPoint) {
        if (currentPoint == null) {
            return null;
        }
        // The colour is read again on each call, so a colour change reaches the next dot.
        paint.setColor(getColor());

        canvas.drawPoint(currentPoint.pointX,
                currentPoint.pointY, paint);
        // With width 5 the half-width truncates to 2, so a dot at (10,10) reports the rectangle
        // (8,8)-(12,12).
        int x2 = (int) (paint.getStrokeWidth() / 2);
        return new Rect((int) currentPoint.pointX - x2, (int) currentPoint.pointY - x2,
                (int) currentPoint.pointX + x2, (int) currentPoint.pointY + x2);
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return "Point";
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public Brush clone() throws CloneNotSupportedException {
        return new DefaultBrush(getColor());
    }
}
