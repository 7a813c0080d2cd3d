/*
 * Pencil variant of DryinkBrush: it takes its size range from the pencil dimensions and its
 * texture from the pencil resource. It replaces the curve drawing with sparse, randomly rotated
 * stamps of tintedTexture placed along a quadratic curve.
 */
package app.brush;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

import shape.BitmapMath;

public class PencilBrush extends DryinkBrush {

    public PencilBrush(DrawingView view) {
        super(view);

        penSize = (int)AppState.context
                .getResources()
                .getDimension(R.dimen.watercolor_pensize);

        strokePaint.setStrokeWidth(penSize);
        outlinePaint.setStrokeWidth(penSize);
        pressureWidth=false;
        scaled=true;
        value= AppState.context.getResources().getDimension(R.dimen.pencil_pensize);
        minValue=AppState.context.getResources().getDimension(R.dimen.pencil_pensize_min);
        maxValue=AppState.context.getResources().getDimension(R.dimen.pencil_pensize_max);
        setSizeByValue(value);
    }

    @Override
    public String getName() {
        return "PencilBrush";
    }

    /**
     * Samples the Bezier from s1 to s3 (control s2) in 0.01 steps. It stamps the texture centred
     * on a sample only when that sample lies more than one eighth of the texture width from the
     * last stamp, for example 5 pixels for a 40-pixel texture, with a floor of 0.5. The stamp is
     * not scaled by the interpolated width, which only sets the paint's stroke width.
     */
    @Override
    public void drawCurve(Canvas canvas, TouchPoint s1, TouchPoint s2, TouchPoint s3, Paint paint, float startWidth, float endWidth) {
        float widthDiff = endWidth - startWidth;
        float distance = tintedTexture.getWidth()>>3;
        if(distance<0.5f) distance = 0.5f;
        for (float i = 0; i < 1; i += .01) {
            float toX = lerp(s1.pointX, s2.pointX, i);
            float toY = lerp(s1.pointY, s2.pointY, i);
            float to2X = lerp(s2.pointX, s3.pointX, i);
            float to2Y = lerp(s2.pointY, s3.pointY, i);
            float x = lerp(toX, to2X, i);
            float y = lerp(toY, to2Y, i);
            float toWidth = startWidth + widthDiff * i;

            paint.setStrokeWidth(toWidth);
            int width = tintedTexture.getWidth();
            int height = tintedTexture.getWidth();
            if(i!=0){
                transform.reset();
                // Each sample gets a new random rotation about the texture's centre before it is
                // moved to the sample point.
                transform.postRotate((int)(Math.random()*360),tintedTexture.getWidth()/2,tintedTexture.getWidth()/2);
                Matrix matrix = transform;
                matrix.postTranslate(x - width / 2, y - width / 2);
                if(BitmapMath.distance(lastPoint.pointX,lastPoint.pointY,x,y)>distance){
                    canvas.drawBitmap(tintedTexture, transform, paint);
                    // lastPoint's coordinates are overwritten with the stamp position, so the
                    // spacing is measured from the last stamp.
                    lastPoint.pointX =x;
                    lastPoint.pointY=y;
                }
            }
        }
    }

    @Override
    public void loadTexture() {
        // Only decodes the pencil resource into baseTexture; tintedTexture, which drawCurve reads,
        // is not set here.
        baseTexture = BitmapFactory.decodeResource(
                AppState.getContext().getResources()
                , R.drawable.brush_pencil
        );
    }

}
