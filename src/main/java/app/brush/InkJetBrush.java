/*
 * Sprays randomly faded copies of the ink-jet stamp, optionally at random rotations, along the
 * incoming points on top of StampBrush. drawStroke locks the cache bitmap and only starts the path
 * on the first point. After that it advances lastPoint by one stepDistance per call and stamps
 * there. Gaps below one step draw nothing, gaps under two steps add one stamp, and larger gaps
 * first call the inherited drawStamps and then add one jittered stamp. setSize rebuilds the source
 * and brush bitmaps at the mapped size and alpha and derives stamp spacing from the brush width.
 */
package app.brush;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppHolder;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

import shape.BitmapMath;

public class InkJetBrush extends StampBrush {
    public InkJetBrush(DrawingView drawPad) {
        // The base constructor gets the waterluk size and a null transfer mode where
        // WatercolourBrush passes XOR; the inkjet dimensions below then replace value and range.
        super(drawPad, R.drawable.brush_inkjet, AppHolder.context.getResources().getDimension(R.dimen.waterluk_pensize),
                255,
                true,
                true,
                null
        );
        setName("InkJetBrush");

        value = AppHolder.context.getResources().getDimension(R.dimen.inkjet_pensize);
        minValue = AppHolder.context.getResources().getDimension(R.dimen.inkjet_pensize_min);
        maxValue = AppHolder.context.getResources().getDimension(R.dimen.inkjet_pensize_max);
        setSizeByValue(value);
    }


    @Override
    public Rect drawStroke(Canvas canvas, TouchPoint point) {
        if (point == null) return null;
        // Drawing holds the cache bitmap's monitor, so it cannot overlap other code that locks the
        // same bitmap.
        synchronized (cacheBitmap) {
            //===========================1.画笔颜色===============================
            strokePaint.setColor(getColor());
            // Each call picks a fresh stamp alpha from 20 to 254: (int)(235 × random) is 0..234,
            // plus 20.
            shaderPaint.setAlpha((int) (235 * Math.random()) + 20);
            if (lastPoint != null) {
                path.lineTo(point.pointX, point.pointY);
                float useTo = BitmapMath.distance(lastPoint.pointX, lastPoint.pointY, point.pointX, point.pointY);
                // A distance exactly equal to stepDistance, or exactly twice it, fails both tests
                // and falls to the last branch.
                if (useTo < stepDistance) {
                } else if (useTo > stepDistance && useTo < stepDistance * 2) {
                    //点间距约为步长
                    float brushAngle = 180 - BitmapMath.angle(lastPoint.pointX,
                            lastPoint.pointY,
                            point.pointX, point.pointY);

                    // Moves exactly one step from lastPoint, since sin² + cos² = 1; with step 8
                    // and a radian of π/2, tx is lastPoint.x − 8 and ty is unchanged.
                    double radian = brushAngle * Math.PI / 180;
                    float tx = (float) (-stepDistance * Math.sin(radian)) + lastPoint.pointX;
                    float ty = (float) (-stepDistance * Math.cos(radian)) + lastPoint.pointY;
                    transform.reset();
                    // Transform order: optional random spin about the bitmap centre, the view zoom
                    // when scaled is set, then scaleFactor, then a shift by half the bitmap size
                    // times the zoom to centre it on (tx, ty).
                    if (randomRotate) {
                        int randamt = (int) (360 * Math.random());
                        transform.postRotate(randamt, brushBitmap.getWidth() / 2, brushBitmap.getWidth() / 2);
                    }
                    if (scaled) {
                        transform.postScale(AppHolder.drawingView.getScale(), AppHolder.drawingView.getScale());
                    }
                    transform.postScale(scaleFactor, scaleFactor);
                    if (scaled) {
                        transform.postTranslate(tx - (brushBitmap.getWidth()
                                        * AppHolder.drawingView.getScale()
                                        / 2),
                                ty - (brushBitmap.getHeight()
                                        * AppHolder.drawingView.getScale()
                                        / 2));
                    } else
                        transform.postTranslate(tx - (brushBitmap.getWidth()
                                        / 2),
                                ty - (brushBitmap.getHeight()
                                        / 2));
                    // lastPoint becomes the stamp position, not the touch point, so a long gap is
                    // closed one step per call.
                    lastPoint = new TouchPoint(tx, ty);
                    cacheCanvas.drawBitmap(brushBitmap, transform, shaderPaint);
                } else {
                    //轨迹线
                    drawStamps(lastPoint, point);
                    float brushAngle = 180 - BitmapMath.angle(lastPoint.pointX,
                            lastPoint.pointY,
                            point.pointX, point.pointY);

                    double radian = brushAngle * Math.PI / 180;
                    float tx = (float) (-stepDistance * Math.sin(radian)) + lastPoint.pointX;
                    float ty = (float) (-stepDistance * Math.cos(radian)) + lastPoint.pointY;
                    transform.reset();
                    if (randomRotate) {
                        int randamt = (int) (360 * Math.random());
                        transform.postRotate(randamt, brushBitmap.getWidth() / 2, brushBitmap.getWidth() / 2);
                    }
                    if (scaled) {
                        transform.postScale(AppHolder.drawingView.getScale(), AppHolder.drawingView.getScale());
                    }
                    transform.postScale(scaleFactor, scaleFactor);
                    if (scaled) {
                        // Only in scaled mode does each axis get a random whole-pixel jitter of 0
                        // up to half the bitmap width; width is used for y too.
                        transform.postTranslate(tx - (brushBitmap.getWidth()
                                        * AppHolder.drawingView.getScale()
                                        / 2)
                                        + (int) (brushBitmap.getWidth() * 0.5 * Math.random()),
                                ty - (brushBitmap.getHeight()
                                        * AppHolder.drawingView.getScale()
                                        / 2) + (int) (brushBitmap.getWidth() * 0.5 * Math.random())
                        );
                    } else
                        transform.postTranslate(tx - (brushBitmap.getWidth()
                                        / 2),
                                ty - (brushBitmap.getHeight()
                                        / 2));

                    lastPoint = new TouchPoint(tx, ty);
                    cacheCanvas.drawBitmap(brushBitmap, transform, shaderPaint);
                }
                AppHolder.catchView.invalidate();
            } else {
                // First point: starts the path and records lastPoint without stamping.
                path.moveTo(point.pointX, point.pointY);
                lastPoint = point;
            }
            // The dirty area is a square of half the stroke width around the point as passed in.
            int maxSize = (int) (strokePaint.getStrokeWidth() / 2);
            return new Rect((int) point.pointX - maxSize, (int) point.pointY - maxSize, (int) point.pointX + maxSize, (int) point.pointY + maxSize);

        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
    }

    @Override
    public void setSize(int size) {
        // Both current bitmaps are recycled unconditionally, so sourceBitmap and brushBitmap must
        // already exist when setSize is called.
        super.setSize(size);
        sourceBitmap.recycle();
        brushBitmap.recycle();

        sourceBitmap = BitmapFactory.decodeResource(AppHolder.getContext().getResources(), brushResId);
        int bitmapSize = sourceBitmap.getWidth();
        // Scales to the mapped pen size and converts alpha percent to 0..255: size 50 with range
        // 4..40 on a 200 px image gives 0.11, and alpha 50 gives 127.
        sourceBitmap = BitmapMath.scaleBitmap(sourceBitmap, (this.size / 100f * (maxValue - minValue) + minValue) / bitmapSize, (int) (alpha / 100f * 255f));
        brushBitmap = tintBitmap(sourceBitmap, getColor());
        // Without autoSpacing, spacing is a sixth of the brush width in whole pixels, floored at
        // the brush_dis dimension, so a 60 px brush steps 10 px; otherwise the existing
        // stepDistance is only copied to spacing.
        if (!autoSpacing) {
            stepDistance = brushBitmap.getWidth() / 6;
            if (stepDistance < AppHolder.getContext().getResources().getDimension(R.dimen.brush_dis)) {
                stepDistance = AppHolder.getContext().getResources().getDimension(R.dimen.brush_dis);
            }
        }
        spacing = stepDistance;
    }


}
