/*
 * A DryinkBrush variant that stamps its texture along each curve, rotated to the direction of
 * travel. The constructor sets the pen widths and size limits from the watercolor dimensions,
 * clears the pressureWidth and taperEnd flags and passes a DARKEN transfer mode to the base class.
 * drawCurve places the rotated stamps, and loadTexture decodes the source bitmap.
 */
package app.brush;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

import shape.BitmapMath;

/**
 * 水彩笔的实现，沿曲线按方向旋转绘制笔刷纹理。
 */
public class WatercolorBrush extends DryinkBrush {


    public WatercolorBrush(DrawingView paintView) {
        super(paintView);
        penSize = (int) AppState.context.getResources().getDimension(R.dimen.watercolor_pensize);
        strokePaint.setStrokeWidth(penSize);
        outlinePaint.setStrokeWidth(penSize);
        pressureWidth = false;
        scaled = true;
        taperEnd = false;
        setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        value = AppState.context.getResources().getDimension(R.dimen.watercolor_pensize);
        minValue = AppState.context.getResources().getDimension(R.dimen.watercolor_pensize_min);
        maxValue = AppState.context.getResources().getDimension(R.dimen.watercolor_pensize_max);
        setSizeByValue(value);
    }

    @Override
    public String getName() {
        return "WatercolorBrush";
    }


    @Override
    public void drawCurve(Canvas canvas, TouchPoint point1, TouchPoint point2, TouchPoint point3, Paint paint, float size1, float size2) {
        float sizeStep = size2 - size1;
        // 纹理之间的最小间距
        float distance = tintedTexture.getWidth() / 12;
        // Integer division turns any texture narrower than 12 pixels into 0, which becomes 0.1
        // here; a 60-pixel texture gives 5-pixel spacing.
        if (distance < 0.5f) {
            distance = 0.1f;
        }

        // Uses the same quadratic Bézier sampling as the other brushes: t steps by 0.01 and t=0 is
        // skipped.
        for (float t = 0; t < 1.f; t = (float) (t + 0.01)) {
            float x1 = lerp(point1.pointX, point2.pointX, t);
            float y1 = lerp(point1.pointY, point2.pointY, t);
            float x2 = lerp(point2.pointX, point3.pointX, t);
            float y2 = lerp(point2.pointY, point3.pointY, t);

            x1 = lerp(x1, x2, t);
            y1 = lerp(y1, y2, t);

            paint.setStrokeWidth(size1 + sizeStep * t);
            int textureWidth = tintedTexture.getWidth();
            if (t != 0) {
                transform.reset();
                if (BitmapMath.distance(lastPoint.pointX, lastPoint.pointY, x1, y1) > distance) {
                    // postRotate treats this value as degrees. Rotating about the texture centre
                    // before translating keeps the stamp centred on the curve, and the centre uses
                    // the width on both axes.
                    float angle = 180 - BitmapMath.angle(lastPoint.pointX, lastPoint.pointY, x1, y1);

                    transform.postRotate(-angle, tintedTexture.getWidth() / 2, tintedTexture.getWidth() / 2);

                    float halfWidth = textureWidth / 2;
                    transform.postTranslate(x1 - halfWidth, y1 - halfWidth);
                    canvas.drawBitmap(tintedTexture, transform, paint);

                    // Only placed stamps update lastPoint, so spacing is measured from the last
                    // stamp.
                    lastPoint.pointX = x1;
                    lastPoint.pointY = y1;
                }
            }
        }
    }

    /**
     * 加载笔刷纹理
     */
    @Override
    public void loadTexture() {
        baseTexture = BitmapFactory.decodeResource(AppState.getContext().getResources(), R.drawable.brush_watercolor2);
    }


}
