/*
 * Draws a speed-sensitive ink stroke into the shared cache bitmap. Each touch point is mapped from
 * view to image coordinates and pushed into a three-point window (olderPoint, lastPoint,
 * latestPoint). drawSegment then renders a quadratic Bézier from the midpoint of the older pair to
 * the midpoint of the newer pair, with lastPoint as control, as a run of round dots. The dot width
 * moves linearly from the previous width to the new one. Width is penSize plus an exponentially
 * smoothed speed, and drawEnd tapers the last segment to zero. onTouchUp must seed the window and
 * pen settings before drawStroke or drawEnd run, because midpoint reads those points directly.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppHolder;
import ixtafen.drawboard.LogUtil;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

import java.util.ArrayList;

public class FountainBrush extends Brush {
    private Paint strokePaint = new Paint();
    private ArrayList<TouchPoint> drawnPoints = new ArrayList<>();

    float minWidthScale = 2f;
    float maxWidthScale = 10f;
    private int penSize = 5;
    private float smoothingFactor = 0.1f;


    private TouchPoint pendingPoint;
    private TouchPoint lastPoint;
    private TouchPoint latestPoint, olderPoint;
    private Path strokePath = new Path();
    private ArrayList<TouchPoint> pointHistory = new ArrayList<>();
    private Paint outlinePaint;

    /**
     * Strokes are painted onto the cache bitmap held by AppHolder.catchView, not onto the canvas
     * passed in; catchView is invalidated to show them.
     */
    Bitmap cacheBitmap = AppHolder.catchView.getCacheBitmap();
    Canvas cacheCanvas = new Canvas(cacheBitmap);

    public FountainBrush(DrawingView drawPad) {
        super();
        penSize = (int) AppHolder.context.getResources().getDimension(R.dimen.fountain_pensize);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(penSize);
        strokePaint.setColor(AppHolder.defaultColor);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeWidth(penSize);
        outlinePaint.setColor(Color.BLACK);

        setColor(AppHolder.defaultColor);

        value = AppHolder.context.getResources().getDimension(R.dimen.fountain_pensize);
        minValue = AppHolder.context.getResources().getDimension(R.dimen.fountain_pensize_min);
        maxValue = AppHolder.context.getResources().getDimension(R.dimen.fountain_pensize_max);
        setSizeByValue(value);
        scaled = true;
    }

    // Quadratic Bézier from start through control to end, width changing linearly along the curve
    private void drawQuadraticCurve(Canvas canvas, TouchPoint start, TouchPoint control, TouchPoint end, Paint paint, float width, float width2) {
        double step = 0.01;
        float diffwidth = width2 - width;
        // t is a float advanced by the double step, so the loop runs about 100 times and stops
        // before 1; each pass evaluates the curve with two rounds of linear interpolation.
        for (float t = 0; t < 1; t += step) {
            float x1 = interpolate(start.pointX, control.pointX, t);
            float y1 = interpolate(start.pointY, control.pointY, t);
            float x2 = interpolate(control.pointX, end.pointX, t);
            float y2 = interpolate(control.pointY, end.pointY, t);
            float x3 = interpolate(x1, x2, t);
            float y3 = interpolate(y1, y2, t);
            // Width ramps linearly with t: going from 5 to 9, the dot at t = 0.5 is 7 wide.
            float nowwidth = diffwidth * t + width;
            paint.setStrokeWidth(nowwidth);
            // The t = 0 dot is skipped because it sits on the junction shared with the previous
            // segment.
            if (t != 0)
                canvas.drawPoint(x3, y3, paint);
        }
    }

    private void drawSegment(Canvas canvas, Paint paint, float width1, float width2) {
        // Endpoints are midpoints of neighbouring points, so consecutive segments meet at the same
        // midpoint and the curve passes near, not through, the touch points.
        TouchPoint startPoint = midpoint(lastPoint, olderPoint);
        TouchPoint endPoint = midpoint(latestPoint, lastPoint);

        drawQuadraticCurve(canvas, startPoint, lastPoint, endPoint, paint, width1, width2);
    }

    private float interpolate(float start, float end, float t) {
        return start + t * (end - start);
    }

    private float offsetWidth(float speed) {
        // A negative speed would shrink the width below penSize; drawStroke clamps it back.
        return penSize + speed;
    }

    private TouchPoint midpoint(TouchPoint point1, TouchPoint point2) {
        return new TouchPoint((point1.pointX + point2.pointX) / 2, (point1.pointY + point2.pointY) / 2, (point1.time + point2.time) / 2);
    }

    private float smoothedSpeed;
    private float lastWidth;

    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint point) {
        if (point == null) return null;
        olderPoint = lastPoint;
        lastPoint = latestPoint;
        float bitmapX = AppHolder.drawingView.getImageX();
        float bitmapY = AppHolder.drawingView.getImageY();
        float scale = AppHolder.drawingView.getScale();
        // View to image coordinates: subtract the image offset, divide by the zoom; with imageX
        // 100, scale 2 and x 300 the stored x is 100.
        point = new TouchPoint((-bitmapX * (1 / scale) + point.pointX * (1 / scale)), (-bitmapY * (1 / scale) + point.pointY * (1 / scale)), point.time); // Unscale input coordinates
        latestPoint = point;
        float speed = latestPoint.speedTo(lastPoint);
        LogUtil.logError("velocity:" + speed);
        // Non-finite speeds become 0 so they cannot carry into smoothedSpeed on later points.
        speed = Float.isInfinite(speed) ? 0 : speed;
        speed = Float.isNaN(speed) ? 0 : speed;
        // 使用平滑滤波算法来平滑速度数据
        float alpha = smoothingFactor;
        // Exponential smoothing: with alpha 0.1, a raw speed of 20 and a previous smoothed value
        // of 0, the speed used is 2.
        speed = (alpha * speed) + (1 - alpha) * smoothedSpeed;
        float width = offsetWidth(speed);
        width = width < penSize ? penSize : width;
        // Each segment starts at the previous width and ends at the new one, so width stays
        // continuous across joins; lastWidth is updated only after drawing.
        drawSegment(cacheCanvas, strokePaint, lastWidth, width);
        smoothedSpeed = speed;
        lastWidth = width;

        AppHolder.catchView.invalidate();
        return null;
    }

    @Override
    public Rect drawEnd(Canvas canvas, TouchPoint point) {
        // One more window shift with the given point, stamped with the current clock, then a final
        // segment that narrows from lastWidth to 0.
        olderPoint = lastPoint;
        lastPoint = latestPoint;

        float bitmapX = AppHolder.drawingView.getImageX();
        float bitmapY = AppHolder.drawingView.getImageY();
        float scale = AppHolder.drawingView.getScale();
        latestPoint = new TouchPoint((-bitmapX * (1 / scale) + point.pointX * (1 / scale)), (-bitmapY * (1 / scale) + point.pointY * (1 / scale)), System.currentTimeMillis()); // Unscale input coordinates


        drawSegment(cacheCanvas, strokePaint, lastWidth, 0);

        return null;
    }


    @Override
    public boolean isInteractive() {
        return lastPoint != null && latestPoint != null;
    }

    @Override
    public void release() {

    }

    @Override
    public String getName() {
        return "FountainBrush";
    }

    @Override
    public float getBrushWidth() {
        return penSize * 10;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void onTouchUp(float x, float y, long currentTime) {
        // Size 0..100 maps linearly onto minValue..maxValue: size 50 with min 2 and max 10 gives
        // 6, used as stroke width and, truncated, as penSize.
        strokePaint.setColor(getColor());
        strokePaint.setAlpha((int) (alpha / 100f * 100 + 2));
        strokePaint.setStrokeWidth(size / 100f * (maxValue - minValue) + minValue);
        penSize = (int) (size / 100f * (maxValue - minValue) + minValue);
        // Larger sizes smooth less: the factor runs from 0.1 at size 0 to 0.6 at size 100.
        smoothingFactor = size / 100f * 0.5f + 0.1f;

        pendingPoint = null;
        pointHistory.clear();
        drawnPoints.clear();
        strokePath.reset();
        // All three window points start at the mapped (x, y) with speed and width reset, so the
        // first drawStroke has valid neighbours and begins there at penSize.
        latestPoint = new TouchPoint(-AppHolder.drawingView.getImageX() * (1f / AppHolder.drawingView.getScale()) + x * (1f / AppHolder.drawingView.getScale()), -AppHolder.drawingView.getImageY() * (1f / AppHolder.drawingView.getScale()) + y * (1f / AppHolder.drawingView.getScale()), currentTime);
        lastPoint = latestPoint;
        olderPoint = latestPoint;
        smoothedSpeed = 0;
        lastWidth = offsetWidth(0);
    }

    @Override
    public Brush clone() throws CloneNotSupportedException {
        return new DefaultBrush(getColor());
    }
}
