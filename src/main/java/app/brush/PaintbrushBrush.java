/*
 * Draws a filled shape by adding each touch point to one Path and, on every move, clearing the
 * shared cache bitmap and redrawing the whole path. CornerPathEffect with radius 100 rounds the
 * corners. onTouchUp resets the path, so the next touch starts it with moveTo. Points are used
 * exactly as they arrive, with no image scale or offset applied.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

public class PaintbrushBrush extends Brush {

    private Paint strokePaint = new Paint();
    private TouchPoint lastPoint;
    private Path path;
    Bitmap cacheBitmap;
    Canvas cacheCanvas;

    public PaintbrushBrush(DrawingView view){
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(AppState.context.getResources().getDimension(R.dimen.rubber_pensize));
        strokePaint.setPathEffect(new CornerPathEffect(100));
        setColor(AppState.defaultColor);
        path = new Path();

        cacheBitmap= AppState.catchView.getCacheBitmap();
        cacheCanvas=new Canvas(cacheBitmap);

        finished=true;
    }


    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint touchPoint) {

        if (touchPoint == null)
            return null;


        int offset = (int) (strokePaint.getStrokeWidth() / 2);
        if(lastPoint!=null){
            path.lineTo(touchPoint.pointX,touchPoint.pointY);
            // The cache is cleared first because the whole path is drawn again each time;
            // otherwise translucent copies of it would pile up.
            cacheBitmap.eraseColor(Color.TRANSPARENT);
            cacheCanvas.drawPath(path,strokePaint);
        }else
            path.moveTo(touchPoint.pointX,touchPoint.pointY);
        AppState.catchView.invalidate();
        lastPoint = touchPoint;
        // Returns a dirty rectangle of half the stroke width around the touch: width 30 at (100,
        // 50) gives (85, 35, 115, 65).
        return new Rect((int)touchPoint.pointX - offset, (int)touchPoint.pointY - offset, (int)touchPoint.pointX + offset, (int)touchPoint.pointY + offset);
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return "PaintbrusheBrush";
    }


    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void onTouchUp(float x, float y, long time) {
        lastPoint=null;
        path.reset();
        strokePaint.setColor(getColor());
        // Maps alpha 0–100 onto 2–255, so 100 gives 255.
        strokePaint.setAlpha((int) ((alpha / 100f) * 253f + 2));
    }

    @Override
    public Brush clone() throws CloneNotSupportedException  {
        return new DefaultBrush(getColor());
    }
}
