/*
 * A RelativeLayout whose own onTouchEvent logs and returns true, so a touch that no child takes is
 * consumed here and never passes to views behind it.
 */
package ixtafen.drawboard.drawpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import ixtafen.drawboard.LogUtil;

public class DrawPadLayout extends RelativeLayout {

	public DrawPadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawPadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public boolean onTouchEvent(MotionEvent event){
		LogUtil.logError("onTouchEvent");	
		return true;
	}

}
