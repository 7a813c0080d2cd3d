/*
 * Paints a textured stroke by stamping a tinted brush bitmap, plus a randomly rotated grain
 * bitmap, along quadratic curves. It draws into the shared cache bitmap of AppState.catchView, not
 * into the canvas passed in. onTouchUp must run first: it resets per-stroke state, converts the
 * touch to image coordinates and puts that same point in lastPoint, midPoint and oldPoint. Each
 * drawStroke, and the final drawEnd, moves that three-point window forward and draws one curve
 * from it, with the width falling as the smoothed speed rises. setColor and setSize rebuild the
 * stamp bitmaps from the decoded source bitmaps.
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

import shape.BitmapMath;

import java.util.ArrayList;

public class MagicBrush2 extends Brush {

    private Paint strokePaint = new Paint();
    private ArrayList<TouchPoint> points2 = new ArrayList<>();
    private Paint outlinePaint;
    float minSize = 2f;
    float maxSize = 10f;
    private int penSize = 5;
    /**
     * Weight of the newest speed sample in the running average; 0.5 makes the new sample and the
     * previous average count equally.
     */
    private float smoothing = .5f;
    Matrix matrix = new Matrix();
    /**
     * Position of the last grain stamp, in image coordinates; grain is stamped again only after
     * the curve has moved more than half a stamp width from it.
     */
    private TouchPoint lastStamp = new TouchPoint();
    private float smoothedSpeed, lastWidth;
    private TouchPoint pendingPoint;
    private Path path = new Path();
    /**
     * Sliding window of the three most recent points in image coordinates, newest in lastPoint;
     * drawCurve reads all three, so onTouchUp must have set them before any drawing.
     */
    private TouchPoint lastPoint, midPoint, oldPoint;
    /**
     * Decoded resource bitmaps kept at their original size, so each resize or recolor starts from
     * the full source.
     */
    Bitmap brushSource, grainSource;
    /**
     * Scaled, tinted copies that are actually stamped; setColor and setSize recycle and replace
     * them.
     */
    Bitmap brushBitmap, grainBitmap;
    Bitmap cacheBitmap;
    Canvas cacheCanvas;

    /**
     * Reads the pen size, sets up both paints and binds cacheCanvas to the cache view's bitmap;
     * the view argument is not read, which is why clone can pass null. The range fields are
     * assigned before setSizeByValue is called with the default value.
     */
    public MagicBrush2(DrawingView view) {

        penSize = (int) AppState.context
                .getResources()
                .getDimension(R.dimen.watercolor_pensize);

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
        outlinePaint.setColor(android.graphics.Color.BLACK);

        // brushSource is still null at this point, so only the inherited color is stored; the
        // stamp bitmaps are built later by setSize, which loads the sources if needed.
        setColor(AppState.defaultColor);

        cacheBitmap = AppState.catchView.getCacheBitmap();
        cacheCanvas = new Canvas(cacheBitmap);

        //初始化画笔大小等
        scaled=true;
        value= AppState.context.getResources().getDimension(R.dimen.magic_pensize);
        minValue=AppState.context.getResources().getDimension(R.dimen.magic_pensize_min);
        maxValue=AppState.context.getResources().getDimension(R.dimen.magic_pensize_max);
        setSizeByValue(value);
    }

    private ArrayList<TouchPoint> pointHistory = new ArrayList<>();

    private TouchPoint midpoint(TouchPoint a, TouchPoint b) {
        return new TouchPoint((a.pointX + b.pointX) / 2f, (a.pointY + b.pointY) / 2f, (a.time + b.time) / 2);
    }

    /**
     * Walks a quadratic Bezier from s1 to s3 with s2 as control, using two levels of lerp, in
     * steps of 0.01 (about 100 samples). At each sample the brush bitmap is scaled so its width
     * equals the interpolated width and is centred on the point; a 40-pixel bitmap at width 20
     * gets scale 0.5 and its top-left at (x-10, y-10).
     */
    private void drawStrokeSegment(Canvas canvas, TouchPoint s1, TouchPoint s2, TouchPoint s3, Paint paint, float startWidth, float endWidth) {
        float widthDiff = endWidth - startWidth;
        for (float i = 0; i < 1; i += .01) {
            float toX = lerp(s1.pointX, s2.pointX, i);
            float toY = lerp(s1.pointY, s2.pointY, i);
            float to2X = lerp(s2.pointX, s3.pointX, i);
            float to2Y = lerp(s2.pointY, s3.pointY, i);
            float x = lerp(toX, to2X, i);
            float y = lerp(toY, to2Y, i);
            float toWidth = startWidth + widthDiff * i;

            paint.setStrokeWidth(toWidth);
            int width=brushBitmap.getWidth();
            int grainWidth = grainBitmap.getWidth();
            float scale = toWidth/(float) brushBitmap.getWidth();
            // Sample 0 is skipped because it is the end of the previous segment, which was already
            // stamped.
            if (i != 0) {
                matrix.reset();
                matrix.postScale(scale, scale);
                matrix.postTranslate(x - width * scale / 2, y - width * scale / 2);
                canvas.drawBitmap(brushBitmap, matrix, paint);
                // Grain is spaced by half the current stamp width, measured from lastStamp, so it
                // stays sparse however small the 0.01 step is.
                if (BitmapMath.distance(lastStamp.pointX, lastStamp.pointY, x, y) > width * scale / 2) {
                    matrix.reset();
                    // Rotates by a random whole number of degrees about the grain bitmap's centre
                    // before scaling, so repeated stamps do not line up.
                    matrix.postRotate((int) (Math.random() * 360), grainBitmap.getWidth() / 2, grainBitmap.getWidth() / 2);
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(x - grainWidth * scale / 2, y - grainWidth * scale / 2);
                    canvas.drawBitmap(grainBitmap, matrix, outlinePaint);
                    lastStamp.pointX = x;
                    lastStamp.pointY = y;
                }
            }
        }
    }

    /**
     * Starts at the midpoint of oldPoint and midPoint and ends at the midpoint of midPoint and
     * lastPoint, with midPoint as control. Consecutive curves therefore meet at shared midpoints
     * and join without corners.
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
     * Width falls linearly with the smoothed speed and is held at a minimum of 1; with penSize 20,
     * speed 3 gives 17 and speed 25 gives 1.
     */
    private float computeWidth(float touchEventPressure) {
        float w = penSize - touchEventPressure;
        if (w < 1) w = 1;
        return w;
    }

    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint touchPoint) {

        if (touchPoint == null)
            return null;

        float dist = BitmapMath.distance(touchPoint.pointX, touchPoint.pointY, lastPoint.pointX, lastPoint.pointY);
        // Moves shorter than one unit are dropped without shifting the point window, so the next
        // accepted event is compared with the same lastPoint.
        if (dist < 1) return null;

        // Shift the window before replacing lastPoint, because drawCurve needs the previous two
        // points in oldPoint and midPoint.
        oldPoint = midPoint;
        midPoint = lastPoint;
        float leftPadding = AppState.drawingView.getImageX();
        float topPadding  = AppState.drawingView.getImageY();
        float scale = AppState.drawingView.getScale();

        //为了放大缩小而做修改的
        float _scale_1 = 1 / scale;
        lastPoint = new TouchPoint(
                touchPoint.pointX * _scale_1 + (-leftPadding * _scale_1)
                , touchPoint.pointY * _scale_1 + (-topPadding * _scale_1)
                , touchPoint.time
        );
        float distance = lastPoint.velocityTo(midPoint);

        // Running average of speed: with distance 4, previous speed 2 and smoothing 0.5, speed is
        // 3.
        float speed = distance * smoothing + smoothedSpeed * (1.0f - smoothing);//移动的速度
        float width = computeWidth(speed);
        // Draws from the previous segment's end width to the new width, so the thickness changes
        // smoothly along the stroke.
        drawCurve(cacheCanvas, strokePaint, lastWidth, width);

        smoothedSpeed = speed;
        lastWidth = width;
        // Invalidates the cache view so the stamps show; null is returned instead of a dirty
        // rectangle.
        AppState.catchView.invalidate();
        return null;
    }

    @Override
    public Rect drawStart(Canvas canvas, TouchPoint touchPoint) {
        return null;
    }

    @Override
    public Rect drawEnd(Canvas canvas, TouchPoint touchPoint) {
        // Finishes the stroke: shifts the window once more to the release point and draws a last
        // curve that ends at the zero-speed width, which is penSize. Unlike drawStroke, it checks
        // for neither null nor a minimum distance.
        oldPoint = midPoint;
        midPoint = lastPoint;
        float leftPadding = AppState.drawingView.getImageX();
        float topPadding = AppState.drawingView.getImageY();
        float scale = AppState.drawingView.getScale();

        //为了放大缩小而做修改的
        float _scale_1 = 1 / scale;

        lastPoint = new TouchPoint(
                touchPoint.pointX * _scale_1 + (-leftPadding * _scale_1)
                , touchPoint.pointY * _scale_1 + (-topPadding * _scale_1)
                , touchPoint.time
        );
        float width = computeWidth(0);
        drawCurve(cacheCanvas, strokePaint, lastWidth, width);
        return null;
    }

    @Override
    public boolean isInteractive() {
        // True only after onTouchUp has filled the point window.
        return midPoint != null && lastPoint != null;
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return "MagicBrush";
    }

    @Override
    public float getBrushWidth() {
        return penSize;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // Nothing is rebuilt until the sources are decoded; the color still reaches the inherited
        // state through super.setColor.
        if (brushSource != null) {
            int width = brushSource.getWidth();
            if (brushBitmap != null && !brushBitmap.isRecycled())
                brushBitmap.recycle();
            // The target stamp width is size taken as a percentage of the min–max range: with size
            // 50, min 10 and max 30 it is 20 pixels, so the factor is 20 divided by the source
            // width.
            Bitmap temp = BitmapMath.scaleBitmap(brushSource,
                    (((size / 100f) * (maxValue - minValue) + minValue) / (float) width)
                    , 255
                    , false);

            // Tinting makes a new bitmap, so the scaled temporary bitmap is recycled right after.
            brushBitmap = tintBitmap(temp, color);
            temp.recycle();
        }
        if (grainSource != null) {
            int width = grainSource.getWidth();
            if (grainBitmap != null && !grainBitmap.isRecycled())
                grainBitmap.recycle();
            Bitmap temp = BitmapMath.scaleBitmap(grainSource,
                    (((size / 100f) * (maxValue - minValue) + minValue) / (float) width)
                    , 255
                    , false);
            grainBitmap = tintBitmap(temp, color);
            temp.recycle();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    private void loadBrushBitmaps() {
        brushSource = BitmapFactory.decodeResource(
                AppState.getContext().getResources()
                , R.drawable.brush_magic
        );
        grainSource = BitmapFactory.decodeResource(
                AppState.getContext().getResources()
                , R.drawable.brush_grain
        );
    }

    @Override
    public void setSize(int size) {
        super.setSize(size);
        float aimsize;
        if (brushSource == null)
            loadBrushBitmaps();
        int width = brushSource.getWidth();
        if (brushBitmap != null && !brushBitmap.isRecycled())
            brushBitmap.recycle();

        aimsize = ((this.size / 100f) * (maxValue - minValue) + minValue) / (float) width;
        Bitmap temp = BitmapMath.scaleBitmap(brushSource,
                aimsize
                , 255
                , false);
        brushBitmap = tintBitmap(temp, getColor());
        temp.recycle();

        if (grainBitmap != null && !grainBitmap.isRecycled())
            grainBitmap.recycle();
        aimsize = ((this.size / 100f) * (maxValue - minValue) + minValue) / (float) width;
        temp = BitmapMath.scaleBitmap(grainSource,
                aimsize
                , 255
                , false);
        grainBitmap = tintBitmap(temp, getColor());
        temp.recycle();
    }

    @Override
    public void onTouchUp(float x, float y, long time) {
        // Starts a new stroke: applies the current color, alpha and mapped size to the paint and
        // penSize, clears the per-stroke collections and fills the point window with the converted
        // touch.
        strokePaint.setColor(getColor());
        // The alpha works out to alpha + 2, so 50 becomes 52.
        strokePaint.setAlpha((int) ((alpha / 100f) * 100f + 2));
        strokePaint.setStrokeWidth((size / 100f) * (maxValue - minValue) + minValue);
        penSize=(int)((size / 100f) * (maxValue - minValue) + minValue);
        pendingPoint = null;
        pointHistory.clear();
        points2.clear();
        path.reset();
        float leftPadding = AppState.drawingView.getImageX();
        float topPadding = AppState.drawingView.getImageY();
        float scale = AppState.drawingView.getScale();

        //为了放大缩小而做修改的
        float _scale_1 = 1 / scale;
        // All three window fields hold one object, so the first curves have no length until two
        // more points have arrived.
        lastPoint =
                midPoint = oldPoint = new TouchPoint(
                        x * _scale_1 + (-leftPadding * _scale_1)
                        , y * _scale_1 + (-topPadding * _scale_1)
                        , time
                );
        smoothedSpeed = 0;
        // The starting width is the zero-speed width, so the first segment begins at full penSize.
        lastWidth = computeWidth(0);

        // Moves the grain spacing anchor to the start of the stroke.
        lastStamp.pointX = lastPoint.pointX;
        lastStamp.pointY = lastPoint.pointY;
    }

    @Override
    public Brush clone() throws CloneNotSupportedException {
        // Builds a new brush and copies color, alpha and size into it; setSize rebuilds its stamp
        // bitmaps.
        MagicBrush2 brush = new MagicBrush2(null);
        brush.setColor(getColor());
        brush.setAlpha(alpha);
        brush.setSize(size);
        return brush;
    }
    //对贴图进行着色

    /**
     * @param bitmap 原图片
     * @param color  目标色
     * @return 已着色的图片
     */
    public Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        Paint paint = new Paint();
        float[] colorMatrixData =
                {
                        red / 255f, 0, 0, 0, 0,
                        0, green / 255f, 0, 0, 0,
                        0, 0, blue / 255f, 0, 0,
                        0, 0, 0, 1, 0
                };
        ColorMatrix colorMatrix = new ColorMatrix();
        //得到颜色矩阵
        colorMatrix.set(colorMatrixData);
        //设置到paint上
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrixData));
        //将源图片绘制出来
        canvasResult.drawBitmap(bitmap, new Matrix(), paint);
        return bitmapResult;
    }
}
