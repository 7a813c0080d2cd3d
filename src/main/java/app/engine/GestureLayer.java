/*
 * A frame layout that feeds its touch events to a GestureDetector and forwards flings to the
 * TouchDispatcher held in GameContext; it ignores other gestures.
 */
package app.engine;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.engine2.TouchDispatcher;

public class GestureLayer extends FrameLayout implements GestureDetector.OnGestureListener{

	public GestureLayer(Context context) {
		super(context);
	}

	private GestureDetector gestureDetector=new GestureDetector(this);

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true for the down event makes onTouchEvent report it as handled, so the view
		// keeps receiving the move and up events the detector needs to recognise a fling.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		TouchDispatcher handler =GameContext.getGestureHandler();
		// When no dispatcher is set, the fling is dropped.
		if(handler!=null)handler.onFlingEvent(e1, e2, velocityX, velocityY);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return gestureDetector.onTouchEvent(ev);
	}



}
