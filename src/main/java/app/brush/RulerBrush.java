/*
 * Previews a freehand stroke in the shared cache bitmap and, when the stroke ends, replaces the
 * preview with a recognised shape. onTouchUp resets the stroke and seeds points4 with the touch
 * point. drawStroke appends each sample and redraws the preview path. drawEnd adds the last
 * sample, passes all the points to StrokeShapeDetector and, if a shape comes back, renders it
 * filled and outlined. Points are converted from view to image space using the drawing view's
 * offset and scale, and the last detection is kept for getResult.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.LogUtil;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shape.StrokeShapeDetector;
import shape.StrokeShapeDetector.ShapeResult;

/**
 * 尺子，识别点的集合是否构成某种形状，如果是则进行绘制
 */
public class RulerBrush extends Brush {
    private Paint paint = new Paint();
    private Paint fillPaint = new Paint();

    private TouchPoint lastPoint;
    private TouchPoint startPoint;
    /**
     * Stroke samples in image coordinates, from the seed added in onTouchUp to the final point
     * added in drawEnd; these are the points the detector sees.
     */
    List<TouchPoint> points4 = new ArrayList<>();
    private Path path;
    Bitmap cacheBitmap;
    Canvas cacheCanvas;
    /**
     * Set by each drawEnd whose stroke was started, to null when nothing is recognised, and kept
     * until then.
     */
    ShapeResult result;

    public RulerBrush(DrawingView paintView) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AppState.context.getResources().getDimension(R.dimen.ruler_pensize));
        setColor(AppState.defaultColor);
        fillPaint.setAntiAlias(true);
        path = new Path();
        cacheBitmap = AppState.catchView.getCacheBitmap();
        cacheCanvas = new Canvas(cacheBitmap);
        // This filter clears the anti-alias and bitmap-filter flags on every paint drawn to the
        // cache canvas, overriding the paints' own anti-alias setting.
        cacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        value = AppState.context.getResources().getDimension(R.dimen.ruler_pensize);
        minValue = AppState.context.getResources().getDimension(R.dimen.ruler_pensize_min);
        maxValue = AppState.context.getResources().getDimension(R.dimen.ruler_pensize_max);
        setSizeByValue(value);
        scaled = true;
    }

    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint currentPoint) {
        if (currentPoint == null) {
            return null;
        }
        int x2 = (int) (paint.getStrokeWidth() / 2);
        float imageX = AppState.drawingView.getImageX();
        float imageY = AppState.drawingView.getImageY();
        float imageScale = AppState.drawingView.getScale();

        // View to image is (x - imageX) / scale; with imageX 100, imageY 40 and scale 2, a touch
        // at (300,140) becomes (100,50).
        float scaleInv = 1.0f / imageScale;
        float px = -imageX * scaleInv;
        float py = -imageY * scaleInv;
        points4.add(new TouchPoint(currentPoint.getPointX() * scaleInv + px, currentPoint.getPointY() * scaleInv + py));
        paint.setPathEffect(new CornerPathEffect(100));
        if (lastPoint != null) {
            path.lineTo(px + currentPoint.getPointX() * scaleInv, py + currentPoint.getPointY() * scaleInv);
            cacheBitmap.eraseColor(Color.TRANSPARENT);
            cacheCanvas.drawPath(path, paint);
        } else {
            // The first sample only moves the path and records startPoint, and drawEnd detects a
            // shape only when startPoint is set.
            startPoint = new TouchPoint(currentPoint.getPointX() * scaleInv + px, currentPoint.getPointY() * scaleInv + py);
            path.moveTo(px + currentPoint.getPointX() * scaleInv, py + currentPoint.getPointY() * scaleInv);
        }
        AppState.catchView.invalidate();

        // lastPoint keeps the raw view point and serves only as the first-sample check; the path
        // and point list hold image coordinates.
        lastPoint = currentPoint;
        return new Rect((int) currentPoint.pointX - x2, (int) currentPoint.pointY - x2,
                (int) currentPoint.pointX + x2, (int) currentPoint.pointY + x2);//可能会有一些误差
    }

    @Override
    public Rect drawEnd(Canvas canvas, TouchPoint currentPoint) {
        float imageX = AppState.drawingView.getImageX();
        float imageY = AppState.drawingView.getImageY();
        float imageScale = AppState.drawingView.getScale();
        float scaleInv = 1.0f / imageScale;
        points4.add(new TouchPoint(-imageX * scaleInv + currentPoint.getPointX() * scaleInv, -imageY * scaleInv + currentPoint.getPointY() * scaleInv));
        if (startPoint != null) {
            path.reset();
            // A zero radius keeps the detected shape's corners sharp when paint outlines it below.
            paint.setPathEffect(new CornerPathEffect(0));

            // On a null result the cache is left untouched, so the freehand preview stays visible.
            result = StrokeShapeDetector.detectShape(points4);
            if (result != null) {
                cacheBitmap.eraseColor(Color.TRANSPARENT);
                cacheCanvas.save();
                fillPaint.setXfermode(null);
                fillPaint.setStyle(Paint.Style.FILL);
                // The fill uses half the stroke opacity, and integer division makes alpha 50 and
                // 51 both 25, which gives 2 + 253 × 0.25, about 65.
                fillPaint.setAlpha((int) (2 + (253f * ((alpha / 2) / 100f))));
                // Inside save/restore, the rotation about the shape's centre affects only these
                // three draws.
                cacheCanvas.rotate(result.angle, result.center.pointX, result.center.pointY);
                cacheCanvas.drawPath(result.path, fillPaint);

                fillPaint.setAlpha(100);
                // A black DST_OUT pass at alpha 100 removes part of the fill along the outline
                // before paint draws the coloured edge. This leaves fillPaint black, and onTouchUp
                // sets its colour again.
                fillPaint.setColor(0xFF000000);
                fillPaint.setStyle(Paint.Style.STROKE);
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                cacheCanvas.drawPath(result.path, fillPaint);

                cacheCanvas.drawPath(result.path, paint);
                cacheCanvas.restore();

                // Writes every collected point as a JSON array of {x, y} objects to the error log;
                // a point that fails to serialise is printed and skipped.
                JSONArray pointList = new JSONArray();
                for (int i = 0; i < points4.size(); i++) {
                    JSONObject pointobj = new JSONObject();

                    try {
                        pointobj.put("x", points4.get(i).getPointX());
                        pointobj.put("y", points4.get(i).getPointY());
                        pointList.put(pointobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                LogUtil.logError("pointList:" + pointList.toString());
            }

        }
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return "RulerBrush";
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
        // Copies the current colour, alpha and size into both paints and clears the per-stroke
        // state before the next stroke starts.
        startPoint = null;
        lastPoint = null;
        path.reset();
        paint.setColor(getColor());
        fillPaint.setColor(getColor());
        fillPaint.setStrokeWidth(minValue + (maxValue - minValue) * (size / 100f));
        paint.setAlpha((int) (2 + (253f * (alpha / 100f))));
        paint.setStrokeWidth(minValue + (maxValue - minValue) * (size / 100f));
        points4.clear();

        float imageX = AppState.drawingView.getImageX();
        float imageY = AppState.drawingView.getImageY();
        float imageScale = AppState.drawingView.getScale();

        float scaleInv = 1.0f / imageScale;
        points4.add(new TouchPoint(-imageX * scaleInv + x * scaleInv, -imageY * scaleInv + y * scaleInv, time));
    }

    @Override
    public Brush clone() throws CloneNotSupportedException {
        return new DefaultBrush(getColor());
    }

    public ShapeResult getResult() {
        if (result == null) {
            return null;
        } else {
            return result;
        }
    }
}
