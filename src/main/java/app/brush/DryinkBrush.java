/*
 * Turns a stroke of touch points into speed-dependent widths and curve segments drawn onto the
 * shared cache bitmap from AppState.catchView, not onto the canvas the draw methods receive.
 * onTouchUp starts a stroke: it copies color, alpha and size into strokePaint, maps the touch into
 * image coordinates and puts it in all three point slots. drawStroke then shifts the window
 * prevPrevPoint, prevPoint, currPoint for each touch and hands drawSegment the last width and a
 * new one, and drawEnd adds one final segment. Color and size changes rebuild tintedTexture from
 * baseTexture by scaling and tintBitmap.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

import java.util.ArrayList;

import shape.BitmapMath;

public class DryinkBrush extends Brush {

    // 绘图与状态
    protected Paint strokePaint = new Paint();
    /**
     * Sliding window of three image-space points, oldest first: prevPrevPoint, prevPoint, then
     * currPoint; drawSegment returns early unless all three are set.
     */
    protected TouchPoint prevPoint;
    protected TouchPoint prevPrevPoint;
    protected TouchPoint lastPoint = new TouchPoint(0f, 0f);
    private ArrayList<TouchPoint> pendingPoints = new ArrayList<>();

    // 速度与宽度
    private float smoothedSpeed;
    /**
     * Width at the end of the previous segment; each new segment starts from it so widths join
     * without jumps.
     */
    private float lastWidth;

    // 笔刷属性
    float minWidth = 2f;
    float maxWidth = 10f;
    public boolean taperEnd = true;    // 是否在收笔时使用锥度
    public boolean pressureWidth= true;// 是否随速度改变笔宽
    /**
     * Rest width in pixels before the speed reduction; onTouchUp recomputes it from size and
     * truncates it, e.g. 6.8 becomes 6.
     */
    protected int penSize = 5;

    // 平滑系数
    private float smoothing = 0.5f;

    Matrix transform = new Matrix();
    Bitmap baseTexture;   // 无色笔刷纹理
    Bitmap tintedTexture; // 着色后的纹理
    private TouchPoint currPoint;
    private TouchPoint anchorPoint;
    private Path path = new Path();

    Bitmap cacheBitmap;
    Canvas cacheCanvas;

    private ArrayList<TouchPoint> pathPoints = new ArrayList<>();

    protected Paint outlinePaint;

    public DryinkBrush(DrawingView drawingView) {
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

        cacheBitmap = AppState.catchView.getCacheBitmap();
        // Wraps the shared cache bitmap once; every segment of this brush is drawn through this
        // canvas rather than the canvas argument of the draw methods.
        cacheCanvas = new Canvas(cacheBitmap);

        // baseTexture is still null here, so this only stores the color in the base class and
        // builds no tinted texture.
        setColor(AppState.defaultColor);
    }

    @Override
    public Rect drawStart(Canvas canvas, TouchPoint touchPoint) {
        // Nothing is drawn on touch start; onTouchUp fills the point window instead.
        return null;
    }

    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint touchPoint) {
        // prevPoint is only non-null after onTouchUp, so moves that arrive before a stroke is
        // started are ignored.
        if (touchPoint != null && prevPoint != null) {
            prevPrevPoint = prevPoint;
            prevPoint = currPoint;

            float drawingViewImageX = AppState.drawingView.getImageX();
            float drawingViewImageY = AppState.drawingView.getImageY();
            float scale = AppState.drawingView.getScale();

            // Maps view coordinates to image coordinates as (x - imageX) / scale, e.g. x 300,
            // imageX 100 and scale 2 give 100.
            currPoint = new TouchPoint(
                    touchPoint.pointX * (1f / scale) + (-drawingViewImageX * (1f / scale)),
                    touchPoint.pointY * (1f / scale) + (-drawingViewImageY * (1f / scale)),
                    touchPoint.time);

            float speed = currPoint.velocityTo(prevPoint);
            // Exponential smoothing with factor 0.5: a raw speed of 4 after a smoothed 2 gives 3,
            // damping jitter between touch samples.
            float smoothedSpeed = speed * smoothing + this.smoothedSpeed * (1 - smoothing);

            float width = 0;
            if (pressureWidth){
                width = computeWidth(smoothedSpeed);
            } else {
                // With pressureWidth off the width stays at penSize, floored at 1.
                width = computeWidth(0);
            }
            // The segment runs from the width the previous call left to the new width, so
            // consecutive segments meet at the same width.
            drawSegment(cacheCanvas, strokePaint, this.lastWidth,  width);

            this.smoothedSpeed = smoothedSpeed;
            this.lastWidth = width;
            AppState.catchView.invalidate();
        }
        return null;
    }

    @Override
    public Rect drawEnd(Canvas canvas, TouchPoint touchPoint) {
        prevPrevPoint = prevPoint;
        prevPoint = currPoint;

        float drawingViewImageX = AppState.drawingView.getImageX();
        float drawingViewImageY = AppState.drawingView.getImageY();
        float scale = AppState.drawingView.getScale();

        currPoint = new TouchPoint(
                touchPoint.pointX * (1f / scale) + (-drawingViewImageX * (1f / scale)),
                touchPoint.pointY * (1f / scale) + (-drawingViewImageY * (1f / scale)),
                System.currentTimeMillis());

        // With taperEnd off, the last segment eases from the previous width back to the rest width
        // given by computeWidth(0).
        if (taperEnd) {
            // 收笔时线宽渐变为0
            drawSegment(cacheCanvas, strokePaint, this.lastWidth, 0f);
        } else {
            float width = computeWidth(0);
            drawSegment(cacheCanvas, strokePaint, this.lastWidth, width);
        }
        return null;
    }

    @Override
    public boolean isInteractive() {
        // True once onTouchUp has filled the window; drawEnd does not clear it.
        return prevPoint != null && currPoint != null;
    }

    @Override
    public void release() {

    }

    @Override
    public String getName() {
        return "DryinkBrush";
    }

    @Override
    public float getBrushWidth() {
        return penSize;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);

        // 颜色改变时，按新颜色重新生成着色纹理（基础纹理存在时）
        if (baseTexture != null) {
            int baseWidth = baseTexture.getWidth();
            // The old tinted bitmap is recycled before it is replaced so its pixel memory is freed
            // right away.
            if (tintedTexture != null && !tintedTexture.isRecycled()) {
                tintedTexture.recycle();
            }
            // Target width is size mapped into [minValue, maxValue], divided by the base width to
            // give a scale: size 50 with range 2 to 10 gives 6, and a 60-pixel texture is scaled
            // by 0.1.
            Bitmap zoomBitmap = BitmapMath.scaleBitmap(baseTexture, (size / 100f * (maxValue - minValue) + minValue) / baseWidth, 255, false);
            tintedTexture = tintBitmap(zoomBitmap, color);
            // The scaled copy is only an intermediate; tintBitmap draws it into a new bitmap, so
            // it can be recycled at once.
            zoomBitmap.recycle();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only stored here; onTouchUp copies it into strokePaint when the next stroke starts.
        this.alpha = alpha;
    }

    @Override
    public void setSize(int size) {
        super.setSize(size);

        if (baseTexture == null) {
            loadTexture();
        }
        // Same rebuild as setColor, but it runs on every call and tints with the color already
        // set.
        int baseWidth = baseTexture.getWidth();
        if (tintedTexture != null && !tintedTexture.isRecycled()) {
            tintedTexture.recycle();
        }

        Bitmap zoomBitmap = BitmapMath.scaleBitmap(baseTexture, (this.size / 100f * (maxValue - minValue) + minValue) / baseWidth, 255, false);
        tintedTexture = tintBitmap(zoomBitmap, getColor());
        zoomBitmap.recycle();
    }

    @Override
    public void onTouchUp(float x, float y, long time) {
        // Paint settings are taken from color, alpha and size only here, so changes made
        // mid-stroke apply from the next stroke.
        strokePaint.setColor(getColor());
        strokePaint.setAlpha((int)(alpha / 100f * 100 + 2));
        strokePaint.setStrokeWidth(size / 100f * (maxValue - minValue) + minValue);

        penSize = (int) (size / 100f * (maxValue - minValue) + minValue);
        anchorPoint = null;
        pathPoints.clear();
        pendingPoints.clear();
        path.reset();

        float drawingViewImageX = AppState.drawingView.getImageX();
        float drawingViewImageY = AppState.drawingView.getImageY();
        float scale = AppState.drawingView.getScale();

        currPoint = new TouchPoint(
                x * (1f / scale) + (-drawingViewImageX * (1f / scale)),
                y * (1f / scale) + (-drawingViewImageY * (1f / scale)),
                time);
        // All three slots start at the touch point, so the first speed is measured from this point
        // and the first segment collapses to it.
        prevPoint = currPoint;
        prevPrevPoint = currPoint;

        smoothedSpeed = 0f;
        // The first segment starts at the rest width, penSize floored at 1.
        lastWidth = computeWidth(0f);

        lastPoint.pointX = currPoint.pointX;
        lastPoint.pointY = currPoint.pointY;
    }

    @Override
    public Brush clone() throws CloneNotSupportedException {
        // Builds a fresh brush and copies color, alpha and size instead of using Object.clone, so
        // the copy has its own paints and textures.
        DryinkBrush brush = new DryinkBrush(AppState.drawingView);
        brush.setColor(getColor());
        brush.setAlpha(alpha);
        brush.setSize(size);
        return brush;
    }

    // 此处不绘制曲线，调用时抛出 NullPointerException
    public void drawCurve(Canvas canvas, TouchPoint p0, TouchPoint p1, TouchPoint p2, Paint paint, float fromWidth, float toWidth) {
        throw null;
    }

    // 根据速度计算笔宽
    private float computeWidth(float speed) {
        // Faster strokes give thinner lines: penSize 5 at speed 3 gives 2, and at speed 8 gives
        // -3, which is clamped to 1.
        float w = penSize - speed;
        if (w < 1) w = 1;
        return w;
    }

    // 以相邻点的中点为端点、中间点为控制点绘制曲线段
    private void drawSegment(Canvas canvas, Paint paint, float fromWidth, float toWidth) {
        if (prevPrevPoint == null || currPoint == null || prevPoint == null) {
            return;
        }
        // Curves run from midpoint to midpoint with prevPoint as control; after the window shifts,
        // this call's end midpoint mid(currPoint, prevPoint) becomes the next call's start
        // midpoint, so segments join without gaps.
        TouchPoint mid1 = midpoint(prevPrevPoint, prevPoint);
        TouchPoint mid2 = midpoint(currPoint, prevPoint);
        drawCurve(canvas, mid1, prevPoint, mid2, paint, fromWidth, toWidth);
    }

    private TouchPoint midpoint(TouchPoint p1, TouchPoint p2) {
        return new TouchPoint((p1.pointX + p2.pointX) / 2f, (p1.pointY + p2.pointY) / 2f, (p1.time + p2.time) / 2);
    }

    protected float lerp(float a, float b, float t) {
        // Linear interpolation: t 0 gives a, t 1 gives b, t 0.5 the midpoint.
        return a + t * (b - a);
    }

    public Bitmap tintBitmap(Bitmap sourceBitmap, int color) {
        // Draws into a new ARGB_8888 bitmap of the source's size and leaves the source as it was,
        // so the caller holds both bitmaps.
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        int R = Color.red(color);
        int G = Color.green(color);
        int B = Color.blue(color);
        Paint paint = new Paint();

        // Multiplies each texture channel by the matching color channel over 255 and keeps alpha,
        // so white texels take on the full color and black texels stay black.
        float[] float_array = new float[]{
                R / 255f, 0, 0, 0, 0,
                0, G / 255f, 0, 0, 0,
                0, 0, B / 255f, 0, 0,
                0, 0, 0, 1, 0,
        };

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(float_array);

        ColorFilter colorFilter = new ColorMatrixColorFilter(float_array);
        paint.setColorFilter(colorFilter);

        canvas.drawBitmap(sourceBitmap, new Matrix(), paint);

        return resultBitmap;
    }

    // 加载无色笔刷纹理，此处调用时抛出 NullPointerException
    public void loadTexture() {
        throw null;
    }

}
