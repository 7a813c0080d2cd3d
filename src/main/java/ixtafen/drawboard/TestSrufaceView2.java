/*
 * Turns touch input into brush calls, drawing each move one event late. On down it records the
 * start point and calls brush.onTouchUp. On each move it walks the history points saved by the
 * previous move to update lastPoint, passes the point held from the previous move to
 * brush.drawStroke, then holds the current point and refills history with this event's historical
 * samples. Up clears both. brush and history must be assigned from outside before touches arrive,
 * since neither is created here.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.brush.Brush;

import java.util.ArrayList;

import shape.BitmapMath;

public class TestSrufaceView2 extends SurfaceView {
    private SurfaceView surface = null;
    private SurfaceHolder holder = null;
    public Brush brush;/**
     * 记录上次绘制的终点
     */
    TouchPoint lastPoint;

    ArrayList<TouchPoint> history;
    Matrix matrix = new Matrix();

    private TouchPoint pendingPoint = null;


    public TestSrufaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestSrufaceView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Built for every event with pressure and event time, but kept only on moves.
        TouchPoint point = new TouchPoint(event.getX(), event.getY(), event.getPressure(), event.getEventTime());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint = new TouchPoint(event.getX(), event.getY());
                brush.onTouchUp(event.getX(), event.getY(), System.currentTimeMillis());
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaves lastPoint at the last historical sample saved by the previous move.
                for (int i = 0; i < history.size(); i++) {
                    float xx = history.get(i).pointX, yy = history.get(i).pointY;
                    BitmapMath.distance(xx, yy, lastPoint.pointX, lastPoint.pointY);
                    lastPoint = new TouchPoint(xx, yy);
                }
                if (pendingPoint != null) {
                    brush.drawStroke(null, pendingPoint);
                }
                // The held point is cleared on up without a drawStroke call.
                pendingPoint = point;


                history.clear();
                int historySize = event.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    float historicalX = event.getHistoricalX(i);
                    float historicalY = event.getHistoricalY(i);
                    float historicalP = event.getHistoricalPressure(i);
                    long historicalT = event.getHistoricalEventTime(i);
                    // Only x and y are stored; the historical pressure and time read above are not
                    // passed on.
                    history.add(new TouchPoint(historicalX, historicalY));
                }

                break;
            case MotionEvent.ACTION_UP:
                history.clear();
                pendingPoint = null;
                break;
            default:
                // Other actions, such as cancel, are reported as not handled.
                return false;

        }
        return true;
    }

}
