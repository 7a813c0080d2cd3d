/*
 * Paints a textured stroke by stamping a tinted brush bitmap along smoothed curves into the shared
 * cache bitmap. Each touch point is converted to image coordinates and pushed into a three-point
 * window. drawSegment builds a quadratic Bézier between midpoints of neighbouring points with the
 * middle point as control. drawStamps places about a hundred scaled stamps along that curve, each
 * rotated by the direction from the previous stamp. Stamp width is penWidth(0), so it stays at
 * penSize for the whole stroke. setSize loads the drawable on first use and rebuilds brushBitmap
 * at the mapped pen size, setColor re-tints it once a source exists, and stamping needs
 * brushBitmap built first.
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

import ixtafen.drawboard.AppHolder;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

import java.util.ArrayList;

import shape.BitmapMath;

public class GreasepaintBrush extends Brush {
    private Paint strokePaint = new Paint();
    private ArrayList<TouchPoint> drawnPoints = new ArrayList<>();

    float minWidthScale = 2f;
    float maxWidthScale = 10f;
    private int penSize = 5;


    private TouchPoint pendingPoint;
    private TouchPoint lastPoint;
    private TouchPoint latestPoint, olderPoint;
    Matrix stampMatrix = new Matrix();
    private Path strokePath = new Path();
    private ArrayList<TouchPoint> pointHistory = new ArrayList<>();
    private Paint outlinePaint;

    /**
     * All stamps go to catchView's cache bitmap through this canvas, whatever canvas the caller
     * passes.
     */
    Bitmap cacheBitmap = AppHolder.catchView.getCacheBitmap();
    Canvas cacheCanvas = new Canvas(cacheBitmap);
    private float smoothingFactor = 0.5f;

    public GreasepaintBrush(DrawingView drawPad) {
        super();

        // penSize starts from the watercolour dimension while the size range below uses
        // greasepaint dimensions; onTouchUp recomputes penSize from size.
        penSize = (int) AppHolder.context.getResources().getDimension(R.dimen.watercolor_pensize);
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
        scaled = true;
        value = AppHolder.context.getResources().getDimension(R.dimen.greasepaint_pensize);
        minValue = AppHolder.context.getResources().getDimension(R.dimen.greasepaint_pensize_min);
        maxValue = AppHolder.context.getResources().getDimension(R.dimen.greasepaint_pensize_max);
        setSizeByValue(value);
    }

    private TouchPoint midpoint(TouchPoint point1, TouchPoint point2) {
        return new TouchPoint((point1.pointX + point2.pointX) / 2, (point1.pointY + point2.pointY) / 2, (point1.time + point2.time) / 2);
    }

    /**
     * Position of the last stamp placed; it carries over between segments so each segment's first
     * stamp is angled from the previous segment's last one, and onTouchUp clears it.
     */
    protected TouchPoint lastStampPoint;

    // Stamps the brush bitmap along a quadratic Bézier, rotated to follow the stroke direction
    private void drawStamps(Canvas canvas, TouchPoint start, TouchPoint control, TouchPoint end, Paint paint, float width, float width2) {
        double step = 0.01;
        float diffwidth = width2 - width;
        for (float t = 0; t < 1; t += step) {
            float x1 = interpolate(start.pointX, control.pointX, t);
            float y1 = interpolate(start.pointY, control.pointY, t);
            float x2 = interpolate(control.pointX, end.pointX, t);
            float y2 = interpolate(control.pointY, end.pointY, t);
            float x3 = interpolate(x1, x2, t);
            float y3 = interpolate(y1, y2, t);
            float nowwidth = diffwidth * t + width;
            paint.setStrokeWidth(nowwidth);
            // brushBitmap is already scaled to the pen size, so dividing the wanted width by its
            // width gives the stamp scale: a 20 px bitmap and width 10 give 0.5.
            int bitmapSize = brushBitmap.getWidth();
            float brushScale = nowwidth / bitmapSize;
            // Only the first stamp of a stroke creates the point, at t = 0, giving later stamps a
            // reference for their angle.
            if (lastStampPoint == null)
                lastStampPoint = new TouchPoint(x3, y3);

            if (t != 0) {
                // Direction from the previous stamp to this position, as 180 minus
                // BitmapMath.angle, applied below as a negative rotation.
                float angle = 180 - BitmapMath.angle(lastStampPoint.pointX,
                        lastStampPoint.pointY,
                        x3, y3);
                // Order matters: rotate about the bitmap centre in bitmap space, then scale, then
                // translate so the scaled centre lands on (x3, y3); a 20 px bitmap at scale 0.5 is
                // shifted back 5 px on each axis.
                stampMatrix.reset();
                stampMatrix.postRotate(-angle, brushBitmap.getWidth() / 2, brushBitmap.getWidth() / 2);
                stampMatrix.postScale(brushScale, brushScale);
                stampMatrix.postTranslate(x3 - (bitmapSize * brushScale) / 2, y3 - (bitmapSize * brushScale) / 2);
                canvas.drawBitmap(brushBitmap, stampMatrix, paint);
                // The stamp point is updated in place rather than replaced.
                lastStampPoint.pointX = x3;
                lastStampPoint.pointY = y3;
            }
        }
    }

    private void drawSegment(Canvas canvas, Paint paint, float width, float width2) {
        // Segments run between midpoints of neighbouring window points, so consecutive segments
        // join at a shared midpoint.
        TouchPoint startPoint = midpoint(lastPoint, olderPoint);
        TouchPoint endPoint = midpoint(latestPoint, lastPoint);

        drawStamps(canvas, startPoint, lastPoint, endPoint, paint, width, width2);
    }

    private float interpolate(float start, float end, float t) {
        return start + t * (end - start);
    }

    private float penWidth(float speed) {
        // Width shrinks as speed grows and never drops below 1; every caller passes 0, giving
        // penSize, or 1 if penSize is below 1.
        float width = penSize - speed;
        width = width < 1 ? 1 : width;


        return width;
    }

    private float smoothedSpeed;
    private float lastWidth;
    Bitmap sourceBitmap;
    Bitmap brushBitmap;

    private void loadBrushBitmap() {
        // setSize calls this only while sourceBitmap is null, so the drawable is decoded once.
        sourceBitmap = BitmapFactory.decodeResource(AppHolder.getContext().getResources(), R.drawable.brush_greasepaint);
    }

    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint point) {
        if (point == null) return null;
        olderPoint = lastPoint;
        lastPoint = latestPoint;
        float bitmapX = AppHolder.drawingView.getImageX();
        float bitmapY = AppHolder.drawingView.getImageY();
        float scale = AppHolder.drawingView.getScale();
        // Same view-to-image mapping as elsewhere: subtract the image offset, then divide by the
        // zoom.
        point = new TouchPoint((-bitmapX * (1 / scale) + point.pointX * (1 / scale)), (-bitmapY * (1 / scale) + point.pointY * (1 / scale)), point.time); // Unscale input coordinates
        latestPoint = point;
        float speed = latestPoint.velocityTo(lastPoint);
        // 使用平滑滤波算法来平滑速度数据
        float alpha = smoothingFactor;
        speed = (alpha * speed) + (1 - alpha) * smoothedSpeed;
        float width = penWidth(0);
        // Both ends of the segment use penWidth values, so all stamps in a stroke share one size.
        drawSegment(cacheCanvas, strokePaint, lastWidth, width);
        smoothedSpeed = speed;
        lastWidth = width;
        AppHolder.catchView.invalidate();
        return null;
    }

    @Override
    public Rect drawStart(Canvas canvas, TouchPoint point) {
        // Nothing is drawn on start; onTouchUp seeds the window instead.
        return null;
    }

    @Override
    public Rect drawEnd(Canvas canvas, TouchPoint point) {
        // Closes the stroke with one more segment ending at the given point, keeping its timestamp
        // and the same constant width.
        olderPoint = lastPoint;
        lastPoint = latestPoint;

        float bitmapX = AppHolder.drawingView.getImageX();
        float bitmapY = AppHolder.drawingView.getImageY();
        float scale = AppHolder.drawingView.getScale();
        latestPoint = new TouchPoint((-bitmapX * (1 / scale) + point.pointX * (1 / scale)), (-bitmapY * (1 / scale) + point.pointY * (1 / scale)), point.time); // Unscale input coordinates

        float width = penWidth(0);
        drawSegment(cacheCanvas, strokePaint, lastWidth, width);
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
        return "GreasepaintBrush";
    }

    @Override
    public float getBrushWidth() {
        // Reports penSize directly, the value onTouchUp derives from size.
        return penSize;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // Re-tinting needs the source bitmap, so until setSize or loadBrushBitmap creates it only
        // the base class colour is stored.
        if (sourceBitmap != null) {
            int bitmapSize = sourceBitmap.getWidth();
            // The old brush is recycled before replacement; the intermediate b is recycled after
            // tinting because tintBitmap draws into a new bitmap.
            if (brushBitmap != null && !brushBitmap.isRecycled()) {
                brushBitmap.recycle();
            }
            // Scale maps the source to the pen size: a 200 px source with min 4, max 40 and size
            // 50 gives 22 / 200 = 0.11, about 22 px wide.
            float scale = (size / 100f * (maxValue - minValue) + minValue) / bitmapSize;
            Bitmap b = BitmapMath.scaleBitmap(sourceBitmap, scale, 255, false);
            brushBitmap = tintBitmap(b, color);
            b.recycle();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setSize(int size) {
        // super.setSize runs first so this.size holds the new value for the rebuild below.
        super.setSize(size);
        if (sourceBitmap == null) loadBrushBitmap();
        int bitmapSize = sourceBitmap.getWidth();
        if (brushBitmap != null && !brushBitmap.isRecycled()) {
            brushBitmap.recycle();
        }
        Bitmap b = BitmapMath.scaleBitmap(sourceBitmap, (this.size / 100f * (maxValue - minValue) + minValue) / bitmapSize, 255, false);
        brushBitmap = tintBitmap(b, getColor());
        b.recycle();
    }

    @Override
    public void onTouchUp(float x, float y, long currentTime) {
        // Pen settings are refreshed from size and alpha: width maps size 0..100 linearly onto
        // minValue..maxValue, and paint alpha is alpha plus 2.
        strokePaint.setColor(getColor());
        strokePaint.setAlpha((int) (alpha / 100f * 100 + 2));
        strokePaint.setStrokeWidth(size / 100f * (maxValue - minValue) + minValue);
        penSize = (int) (size / 100f * (maxValue - minValue) + minValue);

        // Clearing the stamp point makes the next stroke's first stamp use its own position as
        // reference.
        lastStampPoint = null;

        pendingPoint = null;
        pointHistory.clear();
        drawnPoints.clear();
        strokePath.reset();
        // Every window point starts at the mapped (x, y), so the next drawStroke's first segment
        // begins exactly there.
        latestPoint = new TouchPoint(-AppHolder.drawingView.getImageX() * (1f / AppHolder.drawingView.getScale()) + x * (1f / AppHolder.drawingView.getScale()),
                -AppHolder.drawingView.getImageY() * (1f / AppHolder.drawingView.getScale()) + y * (1f / AppHolder.drawingView.getScale()),
                currentTime);
        lastPoint = latestPoint;
        olderPoint = latestPoint;
        smoothedSpeed = 0;
        lastWidth = penWidth(0);
    }

    @Override
    public Brush clone() throws CloneNotSupportedException {
        return new DefaultBrush(getColor());
    }

    /**
     * Returns a new ARGB_8888 copy whose red, green and blue are each multiplied by the tint's
     * channel over 255 with alpha kept, so white pixels take the tint colour and black stays
     * black; the input is neither changed nor recycled here.
     */
    public Bitmap tintBitmap(Bitmap inputBitmap, int tintColor) {
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        int tintColorRed = Color.red(tintColor);
        int tintColorGreen = Color.green(tintColor);
        int tintColorBlue = Color.blue(tintColor);
        Paint paint = new Paint();
        // 4x5 row-major colour matrix: diagonal gains for R, G and B, 1 for alpha, no offsets.
        float[] matrix = new float[]{tintColorRed / 255.0f, 0, 0, 0, 0, 0, tintColorGreen / 255.0f, 0, 0, 0, 0, 0, tintColorBlue / 255.0f, 0, 0, 0, 0, 0, 1, 0};
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(matrix);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(inputBitmap, new Matrix(), paint);
        return outputBitmap;
    }
}
