/*
 * A TextView that the user drags with a finger. A down event records the touch point in the view's
 * own coordinates, and each move shifts the view's layout bounds by the finger's offset from that
 * point. Returning true keeps every event of the gesture for this view.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class DragTextView extends TextView {
    private int deltaX;
    private int deltaY;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;

    public DragTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                left = getLeft();
                top = getTop();
                right = getRight();
                bottom = getBottom();

                // Because the view moves with the finger, the grab point stays valid: grabbed at x
                // 30 and moved to 40, the view shifts 10 right. The same finger then reads 30
                // again, giving a delta of 0.
                deltaX = (int) (moveX - downX);
                deltaY = (int) (moveY - downY);

                if (deltaX != 0 || deltaY != 0) {
                    layout(left + deltaX, top + deltaY, right + deltaX, bottom + deltaY);
                }

                break;
        }
        return true;
    }


}
