/*
 * A LinearLayout subclass built from XML attributes. Measuring is passed unchanged to
 * LinearLayout, and the soft-keyboard listener setter keeps no state.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLayout extends LinearLayout {
	public MyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public final void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
	}

	public interface OnSoftKeyboardListener {
	}
}
