/*
 * Draws strokes by stamping a tinted bitmap at fixed spacing along the touch path onto a cache
 * canvas shared through AppState.catchView. initBrush decodes the brush image, scales it, tints it
 * with the colour and derives the stamp spacing; setColor, setSize and setAlpha rebuild those
 * bitmaps later. During a stroke, drawStart records the first point and each drawStroke stamps
 * from the last stamp towards the new point. drawEnd fills the rest of the segment, tapering it
 * when smoothing is on, and onTouchUp clears the stroke state and erases the cache. The transform
 * matrix and lastPoint are shared by all the drawing methods.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.LogUtil;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;
import shape.BitmapMath;

public class StampBrush extends Brush {

    final int flags;
    /**
     * Spacing derived from the bitmap width before any view scaling; onTouchUp multiplies it by
     * the view scale to get stepDistance for scaled brushes.
     */
    protected float spacing;
    protected Paint shaderPaint;
    Bitmap brushBitmap, sourceBitmap;
    /**
     * Centre of the last stamp drawn, or the first touch of a stroke. It is null between strokes,
     * which makes the next drawStroke start a new path instead of stamping.
     */
    protected TouchPoint lastPoint;
    protected Paint strokePaint;
    protected Path path;
    protected boolean randomRotate;
    protected int brushResId;
    /**
     * Target width in pixels for the stamp image in initBrush; the source image is scaled by
     * brushSize divided by its own width.
     */
    protected float brushSize;
    protected Boolean autoSpacing = false;
    protected float scaleFactor = 1f;
    /**
     * Shared with AppState.catchView: stamps go to cacheCanvas, drawStroke locks on cacheBitmap,
     * and onTouchUp erases it.
     */
    Bitmap cacheBitmap;
    Canvas cacheCanvas;
    DrawingView drawingView;
    /**
     * Distance in pixels between stamp centres; a movement shorter than this draws nothing.
     */
    float stepDistance;
    /**
     * Reused for every stamp and reset before each one, so one stamp's rotation, scale and
     * placement never carry over to the next.
     */
    Matrix transform = new Matrix();
    private boolean useSmooth;
    private PorterDuffXfermode xfermode2;
    private float baseSize = 60;
    private int resampleSize;

    public StampBrush(int color) {
        flags = 0;
        strokePaint = new Paint();
        stepDistance = 5;
        initBrush(color);
    }

    public StampBrush(DrawingView drawingView, int brushResId, float brushSize, int resampleSize, boolean randomRotate, boolean useSmooth, PorterDuffXfermode xfermode2) {
        flags = 0;
        strokePaint = new Paint();
        stepDistance = 5;
        this.drawingView = drawingView;
        this.brushResId = brushResId;
        this.useSmooth = useSmooth;
        this.brushSize = brushSize;
        this.randomRotate = randomRotate;
        this.xfermode2 = xfermode2;
        this.resampleSize = resampleSize;
        // The fields are assigned before initBrush because it reads brushResId, brushSize,
        // resampleSize and xfermode2 to build the paint and bitmaps.
        initBrush(AppState.defaultColor);
        finished = true;
    }

    /**
     * Without smoothing, this places evenly spaced stamps. With smoothing, each stamp advances by
     * a step that shrinks geometrically and is scaled by step / stepDistance, so the stroke
     * tapers. For example, dis 100 and stepDistance 10 give ratio (100 - 7.4) / 100 = 0.926, so
     * the steps are about 9.26, 8.57 and 7.94 with stamps scaled alike. The loop stops once the
     * last stamp is within one stepDistance of the end point.
     */
    private void drawSmoothSegment(TouchPoint lastActionPoint, TouchPoint eventPoint) {
        if (!useSmooth) {
            drawStamps(lastActionPoint, eventPoint);
            return;
        }
        float dis = BitmapMath.distance(lastActionPoint.pointX, lastActionPoint.pointY, eventPoint.pointX, eventPoint.pointY);
        // The ratio is used only when the loop runs, that is when dis > stepDistance, so it then
        // lies between 0.26 and 1.
        float ratio = (dis - 0.74F * stepDistance) / dis;
        float eleft = lastActionPoint.pointX;
        float etop = lastActionPoint.pointY;
        float angle = 180 - BitmapMath.angle(eleft, etop, eventPoint.pointX, eventPoint.pointY);
        // stamps shrink by the same ratio on each step towards the end point
        float step = stepDistance * ratio;
        while (dis > (stepDistance)) {
            double angleHude = (angle * Math.PI / 180);
            eleft += (float) (-Math.sin(angleHude) * step);
            etop += (float) (-Math.cos(angleHude) * step);
            transform.reset();
            if (randomRotate)
                transform.postRotate((int) (Math.random() * 360), brushBitmap.getWidth() / 2, brushBitmap.getWidth() / 2);
            if (scaled) {
                transform.postScale(AppState.drawingView.getScale(), AppState.drawingView.getScale());
            }
            float baseRatio = step / stepDistance;
            if (scaled)
                transform.postScale(baseRatio, baseRatio);
            else
                transform.postScale(baseRatio, baseRatio, brushBitmap.getWidth() / 2, brushBitmap.getWidth() / 2);
            transform.postScale(scaleFactor, scaleFactor);
            // In scaled mode the offset uses the width multiplied by the view scale and baseRatio,
            // which centres the scaled stamp on (eleft, etop). Otherwise the scale was taken about
            // the bitmap centre, so half the plain size centres it.
            if (scaled)
                transform.postTranslate(eleft - brushBitmap.getWidth() * AppState.drawingView.getScale() * baseRatio / 2, etop - brushBitmap.getHeight() * AppState.drawingView.getScale() * baseRatio / 2);
            else
                transform.postTranslate(eleft - brushBitmap.getWidth() / 2, etop - brushBitmap.getHeight() / 2);
            cacheCanvas.drawBitmap(brushBitmap, transform, shaderPaint);
            dis = BitmapMath.distance(eleft, etop, eventPoint.pointX, eventPoint.pointY);
            step *= ratio;
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap in which each pixel's red, green and blue are multiplied by
     * the colour's channel over 255, with alpha kept, through a 4x5 colour matrix. A white pixel
     * becomes exactly the colour: colour (255, 128, 0) turns (255, 255, 255) into (255, 128, 0).
     * The input bitmap is only read.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap retour = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retour);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        Paint paint = new Paint();
        float[] colorTransform =
                {r / (float) 255, 0, 0, 0, 0, 0,
                        g / (float) 255, 0, 0, 0, 0,
                        0, b / (float) 255, 0, 0, 0, 0,
                        0, 1, 0};

        ColorMatrix cm = new ColorMatrix();
        cm.set(colorTransform);
        ColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        return retour;
    }

    private void initBrush(int color) {
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // This width only sizes the dirty rectangle: drawStroke and drawEnd return a square of
        // this width, here 20 pixels, around the event point.
        strokePaint.setStrokeWidth(20);
        // On the first call sourceBitmap is still null, so setColor only records the colour; the
        // tinted bitmap is made a few lines below.
        setColor(color);
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (xfermode2 != null)
            shaderPaint.setXfermode(xfermode2);
        // Stamps are drawn with this paint, which carries a vertical gradient from 0xB0FFFFFF at
        // the top to transparent at the screen height, clamped beyond it.
        LinearGradient gradient = new LinearGradient(0, 0, 0, AppState.screenHeight, 0xB0FFFFFF, 0x00000000, Shader.TileMode.CLAMP);
        shaderPaint.setShader(gradient);
        path = new Path();
        cacheBitmap = AppState.catchView.getCacheBitmap();
        cacheCanvas = AppState.catchView.getCacheCanvas();
        sourceBitmap = BitmapFactory.decodeResource(AppState.getContext().getResources(), brushResId);
        int brushOrgBmpWidth = sourceBitmap.getWidth();
        // Scales the image so the stamp is about brushSize pixels wide; resampleSize is passed
        // through to BitmapMath.
        sourceBitmap = BitmapMath.scaleBitmap(sourceBitmap, brushSize / (float) brushOrgBmpWidth, resampleSize);
        brushBitmap = tintBitmap(sourceBitmap, getColor());
        LogUtil.logError("brushOrgBmp:" + brushSize);
        if (!autoSpacing) {
            // Integer division of the width by 8, raised to at least the brush_dis dimension; for
            // a 60-pixel stamp, 60 / 8 gives 7 before that floor is applied.
            stepDistance = brushBitmap.getWidth() / 8;
            if (stepDistance < AppState.getContext().getResources().getDimension(R.dimen.brush_dis))
                stepDistance = AppState.getContext().getResources().getDimension(R.dimen.brush_dis);
        }
        // Keeps the unscaled spacing so onTouchUp can rescale stepDistance from it.
        spacing = stepDistance;
    }

    /**
     * Stamps from lastPoint towards eventPoint and returns a fixed-size dirty square around
     * eventPoint, or null for a null point. The first call of a stroke only starts the path. Moves
     * shorter than stepDistance draw nothing and leave lastPoint in place, so short moves add up
     * until a stamp fits.
     */
    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint eventPoint) {
        if (eventPoint == null)
            return null;
        // Locks the shared cache bitmap, so drawing into cacheCanvas cannot run at the same time
        // as other code that synchronizes on the same bitmap.
        synchronized (cacheBitmap) {
            strokePaint.setColor(getColor());

            if (lastPoint != null) {
                path.lineTo(eventPoint.pointX, eventPoint.pointY);
                float dis = BitmapMath.distance(lastPoint.pointX, lastPoint.pointY, eventPoint.pointX, eventPoint.pointY);
                if (dis < stepDistance) {
                } else if (dis > stepDistance && dis < stepDistance * 2) {
                    float eleft = lastPoint.pointX;
                    float etop = lastPoint.pointY;
                    float angle = 180 - BitmapMath.angle(eleft, etop, eventPoint.pointX, eventPoint.pointY);
                    double angleHude = (angle * Math.PI / 180);
                    eleft += (float) (-Math.sin(angleHude) * stepDistance);
                    etop += (float) (-Math.cos(angleHude) * stepDistance);
                    transform.reset();
                    if (randomRotate)
                        transform.postRotate((int) (Math.random() * 360), brushBitmap.getWidth() / 2, brushBitmap.getWidth() / 2);

                    if (scaled) {
                        transform.postScale(AppState.drawingView.getScale(), AppState.drawingView.getScale());
                    }
                    transform.postScale(scaleFactor, scaleFactor);
                    if (scaled)
                        transform.postTranslate(eleft - brushBitmap.getWidth() * AppState.drawingView.getScale() / 2, etop - brushBitmap.getHeight() * AppState.drawingView.getScale() / 2);
                    else {
                        transform.postTranslate(eleft - brushBitmap.getWidth() / 2, etop - brushBitmap.getHeight() / 2);
                    }

                    lastPoint = new TouchPoint(eleft, etop);
                    cacheCanvas.drawBitmap(brushBitmap, transform, shaderPaint);
                } else {
                    // At two steps or more, drawStamps lays stamps every stepDistance until within
                    // a step of the event point and moves lastPoint there; then one more stamp
                    // goes a full step further. With stepDistance 10 and dis 35, stamps land at
                    // 10, 20 and 30, and the extra one at 40 along the line.
                    drawStamps(lastPoint, eventPoint);
                    float eleft = lastPoint.pointX;
                    float etop = lastPoint.pointY;
                    float angle = 180 - BitmapMath.angle(eleft, etop, eventPoint.pointX, eventPoint.pointY);
                    double angleHude = (angle * Math.PI / 180);
                    eleft += (float) (-Math.sin(angleHude) * stepDistance);
                    etop += (float) (-Math.cos(angleHude) * stepDistance);
                    transform.reset();
                    if (randomRotate)
                        transform.postRotate((int) (Math.random() * 360), brushBitmap.getWidth() / 2, brushBitmap.getWidth() / 2);
                    if (scaled)
                        transform.postScale(AppState.drawingView.getScale(), AppState.drawingView.getScale());

                    transform.postScale(scaleFactor, scaleFactor);
                    if (scaled)
                        transform.postTranslate(eleft - brushBitmap.getWidth() * AppState.drawingView.getScale() / 2, etop - brushBitmap.getHeight() * AppState.drawingView.getScale() / 2);
                    else
                        transform.postTranslate(eleft - brushBitmap.getWidth() / 2, etop - brushBitmap.getHeight() / 2);
                    lastPoint = new TouchPoint(eleft, etop);
                    cacheCanvas.drawBitmap(brushBitmap, transform, shaderPaint);
                }
                // Invalidates catchView, the owner of the cache, for every move after the first,
                // even when nothing was stamped.
                AppState.catchView.invalidate();
            } else {
                // First point of a stroke: nothing is stamped, and the point becomes the origin
                // for the next move.
                path.moveTo(eventPoint.pointX, eventPoint.pointY);
                lastPoint = eventPoint;
            }
            int widthHalf = (int) (strokePaint.getStrokeWidth() / 2f);
            return new Rect((int) eventPoint.pointX - widthHalf, (int) eventPoint.pointY - widthHalf, (int) eventPoint.pointX + widthHalf, (int) eventPoint.pointY + widthHalf);
        }
    }

    /**
     * Runs drawStroke so the first point is recorded, but returns null instead of its dirty
     * rectangle.
     */
    @Override
    public Rect drawStart(Canvas canvas, TouchPoint eventPoint) {
        drawStroke(canvas, eventPoint);
        return null;
    }

    /**
     * Finishes the stroke from the last stamp to the final point through drawSmoothSegment,
     * tapering it when useSmooth is set. With no lastPoint nothing is drawn, but the dirty square
     * is still returned.
     */
    @Override
    public Rect drawEnd(Canvas canvas, TouchPoint eventPoint) {
        if (eventPoint == null)
            return null;
        if (lastPoint != null)
            drawSmoothSegment(lastPoint, eventPoint);
        int widthHalf = (int) (strokePaint.getStrokeWidth() / 2f);
        return new Rect((int) eventPoint.pointX - widthHalf, (int) eventPoint.pointY - widthHalf, (int) eventPoint.pointX + widthHalf, (int) eventPoint.pointY + widthHalf);
    }

    /**
     * Empties the point queue and recycles both bitmaps. After this, setColor, setSize, setAlpha,
     * getBrushWidth and drawing would read recycled bitmaps, so the brush must not be used again.
     */
    @Override
    public void release() {
        points.clear();
        brushBitmap.recycle();
        sourceBitmap.recycle();
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Width in pixels of the tinted stamp bitmap, not of the stroke paint.
     */
    @Override
    public float getBrushWidth() {
        return brushBitmap.getWidth();
    }

    /**
     * Stores the colour and, once the source bitmap exists, tints a new stamp bitmap from it.
     */
    @Override
    public void setColor(int color) {
        super.setColor(color);

        if (sourceBitmap != null)
            brushBitmap = tintBitmap(sourceBitmap, color);
    }

    /**
     * Clamps alpha to at least 5, then rebuilds both bitmaps from the resource. The target width
     * maps size from 0–100 into [minValue, maxValue]: size 50 with 0 and 100 gives 50 pixels.
     * Alpha scaled to 0–255 goes in scaleBitmap's third argument; alpha 40 gives 102. Unlike
     * setSize, this leaves stepDistance unchanged.
     */
    @Override
    public void setAlpha(int alpha) {
        sourceBitmap.recycle();
        brushBitmap.recycle();
        this.alpha = alpha;
        if (this.alpha < 5) {
            this.alpha = 5;
        }
        sourceBitmap = BitmapFactory.decodeResource(AppState.getContext().getResources(), brushResId);
        int brushOrgBmpWidth = sourceBitmap.getWidth();
        sourceBitmap = BitmapMath.scaleBitmap(sourceBitmap, (size / 100f * (maxValue - minValue) + minValue) / brushOrgBmpWidth, (int) (this.alpha / 100f * 255));
        brushBitmap = tintBitmap(sourceBitmap, getColor());
        LogUtil.logError("setPenAlpha:" + (int) (this.alpha / 100f * 255));
    }

    /**
     * Stores size, then rebuilds the bitmaps with the current alpha and recomputes the spacing,
     * using minValue and maxValue rather than the constructor's brushSize and resampleSize. With
     * minValue 0 and maxValue 100, size 100 targets a 100-pixel stamp; at that width stepDistance
     * is 100 / 8 = 12, unless brush_dis is larger.
     */
    @Override
    public void setSize(int size) {
        super.setSize(size);

        sourceBitmap.recycle();
        brushBitmap.recycle();
        sourceBitmap = BitmapFactory.decodeResource(AppState.getContext().getResources(), brushResId);
        int brushOrgBmpWidth = sourceBitmap.getWidth();
        sourceBitmap = BitmapMath.scaleBitmap(sourceBitmap, (this.size / 100f * (maxValue - minValue) + minValue) / brushOrgBmpWidth, (int) (alpha / 100f * 255));
        brushBitmap = tintBitmap(sourceBitmap, getColor());

        if (!autoSpacing) {
            stepDistance = brushBitmap.getWidth() / 8;
            if (stepDistance < AppState.getContext().getResources().getDimension(R.dimen.brush_dis))
                stepDistance = AppState.getContext().getResources().getDimension(R.dimen.brush_dis);
        }
        spacing = stepDistance;
    }

    /**
     * Ends a stroke: setting lastPoint to null makes the next drawStroke start a new path, and the
     * shared cache bitmap is erased to transparent.
     */
    @Override
    public void onTouchUp(float cx, float cy, long date) {
        lastPoint = null;
        path.reset();
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        // For scaled brushes, the next stroke's spacing follows the view scale with a floor of 1
        // pixel; spacing 7 at scale 0.1 gives 0.7, which is raised to 1.
        if (scaled) {
            stepDistance = spacing * AppState.drawingView.getScale();
            if (stepDistance < 1) {
                stepDistance = 1;
            }
        }
    }

    /**
     * Places a stamp every stepDistance along the line from lastActionPoint towards eventPoint
     * while more than one step remains, then sets lastPoint to the last stamp. If the points are
     * within one step, nothing is drawn and lastPoint becomes a copy of lastActionPoint. Unlike
     * drawSmoothSegment, every stamp has the same size.
     */
    public void drawStamps(TouchPoint lastActionPoint, TouchPoint eventPoint) {
        float eleft;
        float etop;
        float angle = 180 - BitmapMath.angle(lastActionPoint.pointX, lastActionPoint.pointY, eventPoint.pointX, eventPoint.pointY);
        float correction = BitmapMath.angle(lastActionPoint.pointX, lastActionPoint.pointY, eventPoint.pointX, eventPoint.pointY);
        float dis = BitmapMath.distance(lastActionPoint.pointX, lastActionPoint.pointY, eventPoint.pointX, eventPoint.pointY);
        eleft = lastActionPoint.pointX;
        etop = lastActionPoint.pointY;
        Paint drawPaint = new Paint();
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStrokeWidth(brushSize / 2);
        drawPaint.setColor(Color.BLUE);
        while (dis > stepDistance) {
            double angleHude = (angle * Math.PI / 180);
            eleft += (float) (-Math.sin(angleHude) * stepDistance);
            etop += (float) (-Math.cos(angleHude) * stepDistance);
            transform.reset();
            if (randomRotate)
                transform.postRotate((int) (Math.random() * 360), brushBitmap.getWidth() / 2, brushBitmap.getWidth() / 2);

            if (scaled) {
                transform.postScale(AppState.drawingView.getScale(), AppState.drawingView.getScale());
            }
            transform.postScale(scaleFactor, scaleFactor);
            if (scaled)
                transform.postTranslate(eleft - brushBitmap.getWidth() * AppState.drawingView.getScale() / 2, etop - brushBitmap.getHeight() * AppState.drawingView.getScale() / 2);
            else {
                transform.postTranslate(eleft - brushBitmap.getWidth() / 2, etop - brushBitmap.getHeight() / 2);
            }

            cacheCanvas.drawBitmap(brushBitmap, transform, shaderPaint);
            dis = BitmapMath.distance(eleft, etop, eventPoint.pointX, eventPoint.pointY);
        }
        lastPoint = new TouchPoint(eleft, etop);
    }


    /**
     * The copy is built through the full constructor, so it decodes its own bitmaps; name, alpha,
     * size, scaled and scaleFactor are not copied and keep their defaults.
     */
    @Override
    public Brush clone() throws CloneNotSupportedException {
        // The new brush takes the same stamp settings and the current colour.
        StampBrush brush = new StampBrush(drawingView, brushResId, brushSize, resampleSize, randomRotate, useSmooth, xfermode2);
        brush.setColor(getColor());
        return brush;
    }

    /**
     * getName returns null until this is called.
     */
    public void setName(String name) {
        this.name = name;
    }
}
