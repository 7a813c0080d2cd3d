/*
 * Paints the text held by the first child of the drag-text layout onto this view, so that the text
 * appears in the drawing's coordinate space. onDraw builds a TextPaint from the control's colour,
 * sp font size and typeface. It then wraps the text with a StaticLayout at the control's text
 * width and alignment, applies ivMatrix and moves to the control's left and top before drawing.
 * Nothing is drawn until setTextLayout supplies a layout whose first child is a DragTextControl.
 */
package ixtafen.drawboard.drawpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import ixtafen.drawboard.DragTextControl;
import ixtafen.drawboard.LogUtil;

public class TextDrawView extends View {
	Matrix ivMatrix;
	private RelativeLayout textLayout;

	public TextDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextLayout(RelativeLayout dragTextLayout) {
		textLayout = dragTextLayout;
	}

	public void setIVMatrix(Matrix ivMatrix) {
		this.ivMatrix = ivMatrix;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (textLayout != null) {
			// The cast requires the first child to be a DragTextControl; an empty layout yields
			// null and nothing is drawn.
			DragTextControl drawingText = (DragTextControl) textLayout.getChildAt(0);
			if (drawingText != null) {
				drawingText.getTextView();
				DisplayMetrics dm = getResources().getDisplayMetrics(); // 获取当前屏幕的dpi,dm.density
															// 获取像素密度
				float density = dm.density;
				LogUtil.logError("dm.densityDpi:" + dm.densityDpi + "  " + dm.density);
				TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				textPaint.setColor(drawingText.getFontColor());
				// The font size is in sp and is converted to pixels with the display metrics, so
				// 20 sp at a scaled density of 2 becomes 40 px.
				textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,drawingText.getFontSize(), getResources().getDisplayMetrics()));
				textPaint.setTypeface(drawingText.getTypeface());
				StaticLayout staticLayout = null;

				Layout.Alignment align = null;
				// LEFT, CENTER and RIGHT map to the normal, centre and opposite alignments; any
				// other gravity value leaves align null.
				if (drawingText.getAlign() == Gravity.LEFT) {
					align = Layout.Alignment.ALIGN_NORMAL;
				}
				if (drawingText.getAlign() == Gravity.CENTER) {
					align = Layout.Alignment.ALIGN_CENTER;
				}
				if (drawingText.getAlign() == Gravity.RIGHT) {
					align = Layout.Alignment.ALIGN_OPPOSITE;
				}

				// The layout wraps at the control's text width, with a line-spacing multiplier of
				// 1, no extra spacing and no font padding.
				staticLayout = new StaticLayout(drawingText.getText(), textPaint, drawingText.getTextW(), align, 1.0F, 0.0F, false);
				if (ivMatrix != null) {
					// setMatrix replaces the canvas's current matrix, so the text is scaled and
					// moved by ivMatrix.
					canvas.setMatrix(ivMatrix);
				}
				// The translation follows the matrix, so the control's left and top are in
				// untransformed drawing coordinates.
				canvas.translate(drawingText.getTextLeft(), drawingText.getTextTop());
				staticLayout.draw(canvas);
			}
		}
	}

}
