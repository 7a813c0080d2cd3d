/*
 * Draws a textured stroke by stamping tintedTexture, a scaled and colored copy of the brush_dryink
 * drawable, many times along quadratic curves onto the shared cache bitmap from
 * AppState.catchView. onTouchUp must run first: it copies color, alpha and size into strokePaint
 * and sets all three window points, prevPoint, currPoint and newPoint, to the mapped touch. Each
 * drawStroke shifts that window, turns smoothed speed into a stamp width and calls drawSegment,
 * which passes midpoints and a control point to drawCurve; drawEnd adds a last segment at rest
 * width. setSize loads the base texture on first use and, like setColor, rebuilds tintedTexture.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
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

public class MagicBrush extends Brush {

    // 绘图与状态
    private Paint strokePaint = new Paint();

    /**
     * Three-point window: prevPoint is the oldest, currPoint the middle one and curve control
     * point, newPoint the latest image-space touch.
     */
    private TouchPoint prevPoint;
    private TouchPoint newPoint;

    private ArrayList<TouchPoint> pendingPoints = new ArrayList<>();

    // 速度与宽度
    private float smoothedSpeed;
    /**
     * Width at the end of the previous segment, used as the start width of the next.
     */
    private float lastWidth;

    // 笔刷属性
    float minWidth = 2f;
    float maxWidth = 10f;
    /**
     * Rest width before speed reduction; the constructor takes it from the watercolor pen size
     * dimension and onTouchUp recomputes it from size.
     */
    private int penSize = 5;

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

    private Paint outlinePaint;

    public MagicBrush(DrawingView drawingView) {
        penSize = (int)AppState.context.getResources().getDimension(R.dimen.watercolor_pensize);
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
        cacheCanvas = new Canvas(cacheBitmap);

        // baseTexture is not loaded yet, so this only stores the color; setSize builds the tinted
        // texture later.
        setColor(AppState.defaultColor);

        scaled =true;
        value = AppState.context.getResources().getDimension(R.dimen.magic_pensize);
        minValue = AppState.context.getResources().getDimension(R.dimen.magic_pensize_min);
        maxValue = AppState.context.getResources().getDimension(R.dimen.magic_pensize_max);
        setSizeByValue(value);
    }

    @Override
    public Rect drawStart(Canvas canvas, TouchPoint touchPoint) {
        return null;
    }

    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint touchPoint) {
        // Only a null touch is rejected; the window points must already be set by onTouchUp, since
        // drawSegment reads them without a null check.
        if (touchPoint == null ) {
            return null;
        }

        // The window shifts before the new point is added, so the middle point becomes the next
        // curve's control point.
        prevPoint = currPoint;
        currPoint = newPoint;

        float drawingViewImageX = AppState.drawingView.getImageX();
        float drawingViewImageY = AppState.drawingView.getImageY();
        float scale = AppState.drawingView.getScale();

        // Image coordinates are (x - imageX) / scale, e.g. x 250, imageX 50 and scale 0.5 give
        // 400.
        newPoint = new TouchPoint(
                touchPoint.pointX * (1f / scale) + (-drawingViewImageX * (1f / scale)),
                touchPoint.pointY * (1f / scale) + (-drawingViewImageY * (1f / scale)),
                touchPoint.time);

        float speed = newPoint.velocityTo(currPoint);
        // Half the new speed plus half the previous smoothed speed: 6 after 2 gives 4.
        float smoothedSpeed = speed * smoothing + this.smoothedSpeed * (1 - smoothing);

        float width = computeWidth(smoothedSpeed);
        drawSegment(cacheCanvas, strokePaint, this.lastWidth,  width);

        this.smoothedSpeed = smoothedSpeed;
        this.lastWidth = width;
        // Segments go to the cache bitmap, so catchView is invalidated to show them.
        AppState.catchView.invalidate();

        return null;
    }

    @Override
    public Rect drawEnd(Canvas canvas, TouchPoint touchPoint) {
        prevPoint = currPoint;
        currPoint = newPoint;

        float drawingViewImageX = AppState.drawingView.getImageX();
        float drawingViewImageY = AppState.drawingView.getImageY();
        float scale = AppState.drawingView.getScale();

        // The end point is timed with the current clock, not the touch's time, and no speed is
        // computed for it.
        newPoint = new TouchPoint(
                touchPoint.pointX * (1f / scale) + (-drawingViewImageX * (1f / scale)),
                touchPoint.pointY * (1f / scale) + (-drawingViewImageY * (1f / scale)),
                System.currentTimeMillis());

        // The last segment eases from the previous width back to the rest width penSize.
        float width = computeWidth(0);
        drawSegment(cacheCanvas, strokePaint, this.lastWidth, width);

        return null;
    }

    @Override
    public boolean isInteractive() {
        // True once onTouchUp has filled the window.
        return currPoint != null && newPoint != null;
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
            // The old tinted bitmap is recycled before it is replaced so its pixels are freed
            // right away.
            if (tintedTexture != null && !tintedTexture.isRecycled()) {
                tintedTexture.recycle();
            }
            // Stamp width is size mapped into [minValue, maxValue] over the base width: size 25
            // with range 4 to 20 gives 8, so an 80-pixel texture is scaled by 0.1.
            Bitmap zoomBitmap = BitmapMath.scaleBitmap(baseTexture, (size / 100f * (maxValue - minValue) + minValue) / baseWidth, 255, false);
            tintedTexture = tintBitmap(zoomBitmap, color);
            // The scaled copy is only an intermediate for tinting and is recycled at once.
            zoomBitmap.recycle();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only stored; onTouchUp copies it into strokePaint, whose alpha sets how opaque the
        // stamps are drawn.
        this.alpha = alpha;
    }

    @Override
    public void setSize(int size) {
        super.setSize(size);

        // The base texture is decoded on the first size change and kept for later rebuilds.
        if (baseTexture == null) {
            loadTexture();
        }
        int baseWidth = baseTexture.getWidth();
        if (tintedTexture != null && !tintedTexture.isRecycled()) {
            tintedTexture.recycle();
        }

        Bitmap zoomBitmap = BitmapMath.scaleBitmap(baseTexture, (this.size / 100f * (maxValue - minValue) + minValue) / baseWidth, 255, false);
        // Tints with the current color, so a size change keeps the chosen color.
        tintedTexture = tintBitmap(zoomBitmap, getColor());
        zoomBitmap.recycle();
    }

    @Override
    public void onTouchUp(float x, float y, long time) {
        // Paint settings are taken from color, alpha and size only at stroke start.
        strokePaint.setColor(getColor());
        strokePaint.setAlpha((int)(alpha / 100f * 100 + 2));
        strokePaint.setStrokeWidth(size / 100f * (maxValue - minValue) + minValue);

        penSize = (int) (size / 100f * (maxValue - minValue) + minValue);
        anchorPoint = null;
        pendingPoints.clear();
        pathPoints.clear();
        path.reset();

        float drawingViewImageX = AppState.drawingView.getImageX();
        float drawingViewImageY = AppState.drawingView.getImageY();
        float scale = AppState.drawingView.getScale();

        newPoint = new TouchPoint(
                x * (1f / scale) + (-drawingViewImageX * (1f / scale)),
                y * (1f / scale) + (-drawingViewImageY * (1f / scale)),
                time);
        // All three points start equal, so the first segment's midpoints and control coincide and
        // every stamp lands on the touch point.
        currPoint = newPoint;
        prevPoint = newPoint;

        smoothedSpeed = 0f;
        // The first segment starts from the rest width, penSize floored at 1.
        lastWidth = computeWidth(0f);
    }

    @Override
    public Brush clone() throws CloneNotSupportedException {
        // Builds a fresh brush and copies color, alpha and size; setSize also loads and tints the
        // texture for the copy.
        MagicBrush brush = new MagicBrush(AppState.drawingView);
        brush.setColor(getColor());
        brush.setAlpha(alpha);
        brush.setSize(size);
        return brush;
    }

    // 根据速度计算笔宽
    private float computeWidth(float speed) {
        // Faster strokes give thinner stamps: penSize 12 at speed 4 gives 8, and at speed 20 it is
        // clamped to 1.
        float w = penSize - speed;
        if (w < 1) w = 1;
        return w;
    }

    private void drawSegment(Canvas canvas, Paint paint, float fromWidth, float toWidth) {
        // After the window shifts, mid(currPoint, prevPoint) equals the previous call's end
        // midpoint, so consecutive curves meet.
        TouchPoint mid1 = midpoint(currPoint, prevPoint);
        TouchPoint mid2 = midpoint(newPoint, currPoint);

        drawCurve(canvas, mid1, currPoint, mid2, paint, fromWidth, toWidth);
    }

    private TouchPoint midpoint(TouchPoint p1, TouchPoint p2) {
        return new TouchPoint((p1.pointX + p2.pointX) / 2f, (p1.pointY + p2.pointY) / 2f, (p1.time + p2.time) / 2);
    }

    /**
     * Samples a quadratic Bézier from p0 to p2 with control p1 by nested lerps, e.g. at t 0.5 the
     * point is p0/4 + p1/2 + p2/4, while the width grows linearly from fromWidth to toWidth.
     */
    private void drawCurve(Canvas canvas, TouchPoint p0, TouchPoint p1, TouchPoint p2, Paint paint, float fromWidth, float toWidth) {
        float dx = 0f;
        float dy = 0f;
        float scale = 0f;
        float textureWidth = 0;

        float widthDiff = toWidth - fromWidth;
        // t advances by 0.01 in float steps, giving on the order of a hundred overlapping stamps
        // per segment, dense enough to read as one line.
        for (float t = 0f; t < 1f; t = (float) (t + 0.01)) {
            // 插值生成介于p0-p1-p2之间的点
            float x1 = lerp(p0.pointX, p1.pointX, t);
            float y1 = lerp(p0.pointY, p1.pointY, t);
            float x2 = lerp(p1.pointX, p2.pointX, t);
            float y2 = lerp(p1.pointY, p2.pointY, t);

            float x = lerp(x1, x2, t);
            float y = lerp(y1, y2, t);

            float currentWidth = fromWidth + widthDiff * t;

            // 线宽决定笔刷贴图的缩放
            paint.setStrokeWidth(currentWidth);
            textureWidth = tintedTexture.getWidth();
            // The scale makes the stamp currentWidth pixels wide, e.g. width 6 on a 60-pixel
            // texture gives 0.1.
            scale = currentWidth / (float)tintedTexture.getWidth();
            // 跳过 t 为 0 的起点，其余各点绘制贴图
            if (t != 0) {
                transform.reset();
                transform.postScale(scale, scale);
                // Offsets by half the scaled width on both axes, which centers the stamp on (x, y)
                // when the texture is square.
                dx = x - textureWidth * scale / 2f;
                dy = y - textureWidth * scale / 2f;
                transform.postTranslate(dx, dy);
                // paint is strokePaint, so its alpha from onTouchUp sets each stamp's opacity.
                canvas.drawBitmap(tintedTexture, transform, paint);
            }
        }
    }

    private float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    public Bitmap tintBitmap(Bitmap sourceBitmap, int color) {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        int R = Color.red(color);
        int G = Color.green(color);
        int B = Color.blue(color);
        Paint paint = new Paint();

        // Multiplies each texture channel by the color's channel over 255 and keeps alpha, so
        // white texels become the brush color.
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

    // 加载无色笔刷纹理
    private void loadTexture() {
        // setSize calls this only while baseTexture is null, so the drawable is decoded once per
        // brush.
        baseTexture = BitmapFactory.decodeResource(AppState.getContext().getResources(), R.drawable.brush_dryink);
    }

}
