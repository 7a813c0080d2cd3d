/*
 * Draws a progress ring as a faint full circle with a brighter arc on top, and animates it by
 * calling invalidate from onDraw each frame. onMeasure sets the stroke width and the square box
 * the arc is drawn in.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {
	private boolean spinning;
	private float startAngle;
	private float sweepAngle = 10;
	private float alpha = 1f;

	private RectF arcBounds = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.argb(255, 80, 80, 80));
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAlpha((int) (120 * alpha));
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, arcBounds.width() / 2, paint);
		paint.setAlpha((int) (255 * alpha));
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
		// Opening phase: the arc grows 10 degrees per frame from 10 to 120, which takes 11 frames.
		if (sweepAngle < 120) {
			sweepAngle += 10;
			startAngle++;
		} else if (spinning) {
			sweepAngle += 8;
			startAngle += 5;
			alpha -= 0.01f;
			if (alpha >= 0) invalidate();
		} else {
			if (!spinning) {
				startAngle += 8;
			}
		}
		if (sweepAngle < 380) {
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getMeasuredWidth() > 0) {
			// The stroke is 1/12 of the width, and the box is a square of side 0.8 x width centred
			// in the view. A width of 120 gives a stroke of 10 and a box from 12 to 108.
			paint.setStrokeWidth(getMeasuredWidth() / 12);
			float hw = getMeasuredWidth() * 0.4f;
			arcBounds.set((getMeasuredWidth() / 2) - hw, (getMeasuredHeight() / 2) - hw, (getMeasuredWidth() / 2) + hw, (getMeasuredHeight() / 2) + hw);
		}
	}

	public void setOnEndListener(OnEndListener listener) {
	}

	public interface OnEndListener {
	}
}
