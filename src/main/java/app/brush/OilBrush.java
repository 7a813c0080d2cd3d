/*
 * Draws a smooth stroke into the shared cache bitmap of AppState.catchView by placing round dots
 * of the stroke paint at about 100 samples along quadratic curves. onTouchUp must run first: it
 * resets state and puts the touch, in image coordinates, into lastPoint, midPoint and oldPoint.
 * Each drawStroke then shifts that three-point window and draws one curve. drawEnd draws a final
 * curve that narrows to zero width. The canvas arguments are never drawn on.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

import java.util.ArrayList;

public class OilBrush extends Brush {

    private Paint strokePaint = new Paint();
    private ArrayList<TouchPoint> points3 = new ArrayList<>();
    private Paint outlinePaint;
    float minSize = 2f;
    float maxSize = 10f;
    private int penSize = 5;
    /**
     * Weight of the newest sample in the speed average; the average is kept in smoothedSpeed but
     * does not feed the width.
     */
    private float smoothing = .2f ;

    private float smoothedSpeed, lastWidth;
    private TouchPoint pendingPoint;
    private Path path = new Path();
    private TouchPoint lastPoint, midPoint, oldPoint;
    Bitmap cacheBitmap;
    Canvas cacheCanvas;

    /**
     * Sets up the paints and the size range from the oil dimensions, then binds cacheCanvas to the
     * cache view's bitmap; the view argument is not read.
     */
    public OilBrush(DrawingView view){

        penSize = (int) AppState.context
                .getResources()
                .getDimension(R.dimen.oil_pensize);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(penSize);
        strokePaint.setColor(AppState.defaultColor);

        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeWidth(penSize);
        outlinePaint.setColor(Color.BLACK);

        setColor(AppState.defaultColor);
        value=AppState.context.getResources().getDimension(R.dimen.oil_pensize);
        minValue=AppState.context.getResources().getDimension(R.dimen.oil_pensize_min);
        maxValue=AppState.context.getResources().getDimension(R.dimen.oil_pensize_max);
        setSizeByValue(value);
        scaled = true;
        cacheBitmap=AppState.catchView.getCacheBitmap();
        cacheCanvas=new Canvas(cacheBitmap);

    }

    private ArrayList<TouchPoint> pointHistory = new ArrayList<>();

    /**
     * Samples the quadratic Bezier from s1 to s3 with control s2, using nested lerps in 0.01
     * steps, and draws a point at each sample. With round caps each point is a filled disc whose
     * diameter is the width interpolated from startWidth to endWidth. Sample 0 is skipped because
     * the previous segment already ended there.
     */
    private void drawStrokeSegment(Canvas canvas, TouchPoint s1, TouchPoint s2, TouchPoint s3, Paint paint, float startWidth, float endWidth) {
        float widthDiff = endWidth - startWidth;
        float scale = AppState.drawingView.getScale();
        for (float i = 0; i < 1; i += .01) {
            float toX = lerp(s1.pointX, s2.pointX, i);
            float toY = lerp(s1.pointY, s2.pointY, i);
            float to2X = lerp(s2.pointX, s3.pointX, i);
            float to2Y = lerp(s2.pointY, s3.pointY, i);
            float x = lerp(toX, to2X, i);
            float y = lerp(toY, to2Y, i);
            float toWidth = startWidth + widthDiff * i;
            paint.setStrokeWidth(toWidth);
            if (i != 0)
                canvas.drawPoint(x, y, paint);
        }
    }

    /**
     * Curves from the midpoint of oldPoint and midPoint to the midpoint of midPoint and lastPoint,
     * so that neighbouring segments share their end points.
     */
    private void drawCurve(Canvas canvas, Paint paint, float startWidth, float endWidth) {
        TouchPoint t1 = midpoint(midPoint, oldPoint);
        TouchPoint t2 = midpoint(lastPoint, midPoint);
        drawStrokeSegment(canvas, t1, midPoint, t2, paint, startWidth, endWidth);

    }

    private float lerp(float a, float b, float p) {
        return a + (b - a) * p;
    }

    /**
     * Subtracts the argument from penSize with no lower limit; every call in this class passes 0,
     * so the result is penSize.
     */
    private float computeWidth(float touchEventPressure) {
        float w = penSize;
        return w-touchEventPressure;
    }


    private TouchPoint midpoint(TouchPoint a, TouchPoint b) {
        return new TouchPoint((a.pointX + b.pointX) / 2f, (a.pointY + b.pointY) / 2f, (a.time + b.time) / 2);
    }

    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint touchPoint) {

        if (touchPoint == null)
            return null;

        // Screen to image coordinates, (x - imageX) / scale: x 300, imageX 100 and scale 2 give
        // 100.
        float leftPadding = AppState.drawingView.getImageX();
        float topPadding = AppState.drawingView.getImageY();
        float scale = AppState.drawingView.getScale();

        //为了放大缩小而做修改的
        float _scale_1 = 1 / scale;

        // The window must shift before lastPoint is replaced, so that drawCurve sees the previous
        // two points.
        oldPoint = midPoint;
        midPoint = lastPoint;
        lastPoint = new TouchPoint(
                touchPoint.pointX * _scale_1 + (-leftPadding * _scale_1)
                , touchPoint.pointY * _scale_1 + (-topPadding * _scale_1)
                , touchPoint.time
        );
        float distance = lastPoint.velocityTo(midPoint);

        float speed = distance * smoothing + smoothedSpeed * (1.0f - smoothing);

        // The width stays at penSize throughout the stroke; only drawEnd changes it.
        float width = computeWidth(0);
        drawCurve(cacheCanvas, strokePaint, lastWidth, width);

        smoothedSpeed = speed;
        lastWidth = width;
        AppState.catchView.invalidate();
        return null;
    }

    @Override
    public Rect drawStart(Canvas canvas, TouchPoint touchPoint) {
        return null;
    }

    @Override
    public Rect drawEnd(Canvas canvas, TouchPoint touchPoint) {
        oldPoint = midPoint;
        midPoint = lastPoint;
        float leftPadding = AppState.drawingView.getImageX();
        float topPadding = AppState.drawingView.getImageY();
        float scale = AppState.drawingView.getScale();

        //为了放大缩小而做修改的
        float _scale_1 = 1 / scale;

        // The end point is stamped with the current clock time rather than the event time.
        lastPoint = new TouchPoint(
                touchPoint.pointX * _scale_1 + (-leftPadding * _scale_1)
                , touchPoint.pointY * _scale_1 + (-topPadding * _scale_1)
                , System.currentTimeMillis()
                );
        // Narrows from lastWidth to 0 over the last segment, so the stroke ends in a point.
        drawCurve(cacheCanvas, strokePaint, lastWidth, 0);
        return null;
    }

    @Override
    public boolean isInteractive() {
        return midPoint != null && lastPoint != null;
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return "OilBrush";
    }

    @Override
    public float getBrushWidth() {
        return penSize;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void onTouchUp(float x, float y, long time) {
        strokePaint.setColor(getColor());
        // The alpha becomes alpha + 5, so 50 gives 55.
        strokePaint.setAlpha((int) ((alpha / 100f) * 100f + 5));
        strokePaint.setStrokeWidth((size / 100f) * (maxValue - minValue) + minValue);
        // Maps size, as a percentage, onto the min–max range: size 25 with 8 and 24 gives 12.
        penSize=(int)((size / 100f) * (maxValue - minValue) + minValue);
        pendingPoint = null;
        pointHistory.clear();
        points3.clear();
        path.reset();
        float leftPadding = AppState.drawingView.getImageX();
        float topPadding = AppState.drawingView.getImageY();
        float scale = AppState.drawingView.getScale();

        //为了放大缩小而做修改的
        float _scale_1 = 1 / scale;

        // All three window fields hold one object, so the first curve shrinks to a single spot.
        lastPoint =
                midPoint = oldPoint = new TouchPoint(
                        x * _scale_1 + (-leftPadding * _scale_1)
                        , y * _scale_1 + (-topPadding * _scale_1)
                        , time
                );
        lastWidth = computeWidth(0);
    }

    @Override
    public Brush clone() throws CloneNotSupportedException  {
        // Returns a DefaultBrush that carries only the color.
        return new DefaultBrush(getColor());
    }
}
