/*
 * Draws an ink-like stroke by stamping a tinted brush texture along quadratic curves into the
 * shared cache bitmap. onTouchUp converts the touch point to image coordinates, seeds the current,
 * previous and second-previous points with it, and refreshes the paint from alpha and size. Each
 * drawStroke shifts those three points forward and draws a curve between the midpoints of the two
 * newest segments, and drawEnd does the same for the final sample. setSize loads the brush bitmap
 * and builds the tinted stamp that drawCurve needs; setColor rebuilds that stamp only once the
 * bitmap is loaded.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

import java.util.ArrayList;

import shape.BitmapMath;

/**
 * 很像水笔的笔刷
 */
public class SmoothBrush extends Brush {

    private Paint paint = new Paint();
    private Paint edgePaint;
    private TouchPoint startPoint;
    private TouchPoint prevPoint;
    private TouchPoint prev2Point;
    private TouchPoint currentPoint;
    private ArrayList<TouchPoint> points5 = new ArrayList<TouchPoint>();
    private ArrayList<TouchPoint> history = new ArrayList<TouchPoint>();
    Bitmap softBitmap;
    float minSize = 2;
    float maxSize = 10;
    /**
     * Base stroke width in pixels, recomputed from size in onTouchUp; computeWidth subtracts
     * velocity from it.
     */
    private int size2 = 5;
    private float smoothing = 0.5f;
    private float smoothedSize;
    private float lastSize;
    Matrix matrix = new Matrix();
    /**
     * Centre of the last placed stamp, so spacing depends on distance travelled rather than on the
     * number of samples.
     */
    protected TouchPoint lastDrawn = new TouchPoint(0, 0);
    Bitmap brushBitmap;
    private Path path = new Path();
    Bitmap cacheBitmap = AppState.catchView.getCacheBitmap();
    Canvas cacheCanvas = new Canvas(cacheBitmap);

    public SmoothBrush(DrawingView paintView) {
        size2 = (int) AppState.context.getResources().getDimension(R.dimen.watercolor_pensize);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size2);
        paint.setColor(AppState.defaultColor);

        edgePaint.setAntiAlias(true);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeJoin(Paint.Join.ROUND);
        edgePaint.setStrokeCap(Paint.Cap.ROUND);
        edgePaint.setStrokeWidth(size2);
        edgePaint.setColor(Color.BLACK);
        setColor(AppState.defaultColor);
        scaled = true;
        value = AppState.context.getResources().getDimension(R.dimen.brush_pensize);
        minValue = AppState.context.getResources().getDimension(R.dimen.brush_pensize_min);
        maxValue = AppState.context.getResources().getDimension(R.dimen.brush_pensize_max);
        setSizeByValue(value);

    }

    private TouchPoint midpoint(TouchPoint p0, TouchPoint p1) {
        return new TouchPoint((p0.pointX + p1.pointX) / 2.f,
                (p0.pointY + p1.pointY) / 2.f, (p0.time + p1.time) / 2);
    }

    /**
     * Evaluates a quadratic Bézier by interpolating along both legs and then between the two
     * results. With t stepping by 0.01 this gives about 100 samples per curve; t=0 is skipped
     * because it repeats the previous curve's end.
     */
    private void drawCurve(Canvas canvas, TouchPoint point1, TouchPoint point2, TouchPoint point3, Paint paint, float size1, float size2) {
        float sizeStep = size2 - size1;

        for (float t = 0; t < 1.f; t = (float) (t + 0.01)) {
            float x1 = lerp(point1.pointX, point2.pointX, t);
            float y1 = lerp(point1.pointY, point2.pointY, t);
            float x2 = lerp(point2.pointX, point3.pointX, t);
            float y2 = lerp(point2.pointY, point3.pointY, t);

            x1 = lerp(x1, x2, t);
            y1 = lerp(y1, y2, t);


            paint.setStrokeWidth(sizeStep * t + size1);
            int textureWidth = softBitmap.getWidth();

            if (t != 0) {
                matrix.reset();
                float halfWidth = textureWidth / 2;
                matrix.postTranslate(x1 - halfWidth, y1 - halfWidth);
                // A stamp is placed only when it is more than one eighth of the texture width from
                // the last one; a 40-pixel texture gives 5-pixel spacing.
                if (BitmapMath.distance(lastDrawn.pointX, lastDrawn.pointY, x1, y1) > softBitmap.getWidth() / 8) {
                    canvas.drawBitmap(softBitmap, matrix, paint);

                    lastDrawn.pointX = x1;
                    lastDrawn.pointY = y1;
                }

            }
        }
    }

    /**
     * The older segment's midpoint is the start, the previous point is the control and the newer
     * segment's midpoint is the end, so neighbouring curves meet smoothly. For example, (0,0),
     * (10,0), (10,10) give start (5,0), control (10,0) and end (10,5).
     */
    private void drawQuad(Canvas canvas, Paint paint, float size1, float size2) {
        TouchPoint start = midpoint(prevPoint, prev2Point);
        TouchPoint end = midpoint(currentPoint, prevPoint);
        drawCurve(canvas, start, prevPoint, end, paint, size1, size2);
    }

    private float lerp(float a, float b, float v) {
        return a + (b - a) * v;
    }

    /**
     * Subtracts velocity from the base width and clamps the result at 1: with base 5, velocity 2
     * gives 3 and velocity 10 gives 1. Every call in this class passes 0, so it returns the base
     * width whenever that width is at least 1.
     */
    private float computeWidth(float velocity) {
        float w2 = this.size2 - velocity;
        if (w2 < 1) {
            w2 = 1;
        }
        return w2;
    }

    private void loadBrushBitmap() {
        brushBitmap = BitmapFactory.decodeResource(AppState.getContext().getResources(), R.drawable.brush_brush);
    }


    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint currentPoint) {
        if (currentPoint == null) {
            return null;
        }
        this.prev2Point = this.prevPoint;
        this.prevPoint = this.currentPoint;
        float imageX = AppState.drawingView.getImageX();
        float imageY = AppState.drawingView.getImageY();
        float imageScale = AppState.drawingView.getScale();
        float scaleInv = 1.0f / imageScale;
        this.currentPoint = new TouchPoint(-imageX * scaleInv + currentPoint.pointX * scaleInv, -imageY * scaleInv + currentPoint.pointY * scaleInv, currentPoint.time);
        float velocity = this.currentPoint.velocityTo(this.prevPoint);
        // Blends the new velocity with the previous smoothed value at factor 0.5 and stores the
        // result, while the width below comes from computeWidth(0).
        float smoothedVel = velocity * this.smoothing + (1 - this.smoothing) * this.smoothedSize;
        float w2 = this.computeWidth(0);
        // Drawing goes to cacheCanvas, not to the canvas argument, and the method returns null, so
        // no dirty rectangle is reported.
        this.drawQuad(cacheCanvas, this.paint, this.lastSize, w2);
        this.smoothedSize = smoothedVel;
        this.lastSize = w2;
        AppState.catchView.invalidate();
        return null;
    }

    @Override
    public Rect drawStart(Canvas canvas, TouchPoint currentPoint) {
        return null;
    }

    @Override
    public Rect drawEnd(Canvas canvas, TouchPoint currentPoint) {
        this.prev2Point = this.prevPoint;
        this.prevPoint = this.currentPoint;
        float imageX = AppState.drawingView.getImageX();
        float imageY = AppState.drawingView.getImageY();
        float imageScale = AppState.drawingView.getScale();
        float scaleInv = 1.0f / imageScale;
        this.currentPoint = new TouchPoint(-imageX * scaleInv + currentPoint.pointX * scaleInv, -imageY * scaleInv + currentPoint.pointY * scaleInv, currentPoint.time);
        float w2 = this.computeWidth(0);
        this.drawQuad(cacheCanvas, this.paint, this.lastSize, w2);
        return null;
    }

    /**
     * True once both the previous and the current point exist, which onTouchUp ensures by seeding
     * them.
     */
    @Override
    public boolean isInteractive() {
        return this.prevPoint != null && this.currentPoint != null;
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return "test";
    }

    @Override
    public float getBrushWidth() {
        return size2;
    }

    @Override
    public void setColor(int color) {
        // If the brush bitmap is not loaded yet, the stamp is skipped here and the next setSize
        // builds it with this colour.
        super.setColor(color);
        if (brushBitmap != null) {
            int brushSize = brushBitmap.getWidth();
            if (softBitmap != null && !softBitmap.isRecycled()) {
                softBitmap.recycle();
            }
            float size = minValue + (maxValue - minValue) * (this.size / 100f);
            Bitmap tempBrush = BitmapMath.scaleBitmap(brushBitmap, size / brushSize, 255, false);
            softBitmap = tintBitmap(tempBrush, color);
            tempBrush.recycle();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setSize(int size) {
        super.setSize(size);
        if (brushBitmap == null) {
            loadBrushBitmap();
        }
        int brushSize = brushBitmap.getWidth();
        if (softBitmap != null && !softBitmap.isRecycled()) {
            softBitmap.recycle();
        }
        // This local shadows the field size2 and sizes only the stamp, as a scale factor relative
        // to the source bitmap width.
        float size2 = minValue + (maxValue - minValue) * (this.size / 100f);
        Bitmap tempBrush = BitmapMath.scaleBitmap(brushBitmap, size2 / brushSize, 255, false);
        softBitmap = tintBitmap(tempBrush, getColor());
        tempBrush.recycle();
    }

    @Override
    public void onTouchUp(float x, float y, long time) {
        paint.setColor(getColor());
        // Maps alpha 0–100 onto 2–102, so at alpha 100 the paint is only 102 of 255 opaque.
        paint.setAlpha((int) (2 + (100f * (alpha / 100f))));
        paint.setStrokeWidth(minValue + (maxValue - minValue) * (size / 100f));
        size2 = (int) (minValue + (maxValue - minValue) * (size / 100f));
        startPoint = null;
        points5.clear();
        history.clear();
        path.reset();
        float imageX = AppState.drawingView.getImageX();
        float imageY = AppState.drawingView.getImageY();
        float imageScale = AppState.drawingView.getScale();
        float scaleInv = 1.0f / imageScale;
        // All three window points start at the touch point, so the first curve collapses onto that
        // spot.
        currentPoint = new TouchPoint(-imageX * scaleInv + x * scaleInv, -imageY * scaleInv + y * scaleInv, time);
        prevPoint = currentPoint;
        prev2Point = currentPoint;
        smoothedSize = 0;
        lastSize = computeWidth(0);
        // Starting lastDrawn here delays the first stamp until the curve has moved past the
        // spacing threshold.
        lastDrawn.pointX = currentPoint.pointX;
        lastDrawn.pointY = currentPoint.pointY;
    }

    @Override
    public Brush clone() throws CloneNotSupportedException {
        return new DefaultBrush(getColor());
    }

    /**
     * 将Bitmap着色
     *
     * @param bitmap     原始Bitmap
     * @param tintColor2 着色
     * @return Bitmap
     */
    public Bitmap tintBitmap(Bitmap bitmap, int tintColor2) {
        // Returns a new ARGB_8888 bitmap of the same size; setColor and setSize recycle their
        // input afterwards.
        Bitmap bmOut = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOut);

        int r = Color.red(tintColor2);
        int g = Color.green(tintColor2);
        int b = Color.blue(tintColor2);

        Paint paint2 = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // A row-major 4×5 colour matrix that scales red, green and blue by the tint and keeps
        // alpha, so white tinted with (255,128,0) becomes (255,128,0).
        float[] matrix1 = {
                r / 255f, 0, 0, 0, 0,
                0, g / 255f, 0, 0, 0,
                0, 0, b / 255f, 0, 0,
                0, 0, 0, 1, 0
        };
        colorMatrix.set(matrix1);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix1);
        paint2.setColorFilter(colorFilter);
        canvas.drawBitmap(bitmap, new Matrix(), paint2);
        return bmOut;
    }

}
