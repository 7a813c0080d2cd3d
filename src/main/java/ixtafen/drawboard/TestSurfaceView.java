/*
 * Draws a touch stroke on a SurfaceView from a background thread. Touch events collect raw points
 * and, on each move, run a uniform Catmull-Rom smoothing that appends to smoothPoints and to the
 * shared Path. The thread started in surfaceCreated redraws that Path about every 17 ms while a
 * stroke is in progress. surfaceDestroyed clears active and joins the thread before returning.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class TestSurfaceView extends SurfaceView implements Runnable,SurfaceHolder.Callback{

    private Thread drawThread;
    private float lastX = 0;
    private float lastY = 0;
    private boolean drawing = false;
    private Paint paint = null;
    private Path path = new Path();
    private SurfaceView surface = null;
    private SurfaceHolder holder = null;
    /**
     * Keeps the draw thread looping; volatile so that the write made in surfaceDestroyed is seen
     * by the draw thread.
     */
    volatile boolean active = true;

    public TestSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TestSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint();
        // Stroke style draws the path as a line; colour and width stay at the Paint defaults.
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Read by the draw thread to decide whether to draw; true from touch down until touch up.
     */
    volatile boolean running = false;
    private ArrayList<TouchPoint> rawPoints = new ArrayList<TouchPoint>();

    private ArrayList<TouchPoint> smoothPoints = new ArrayList<TouchPoint>();
    // 将一定数量的源点转换成插值后的点
    public void smoothCurve(ArrayList<TouchPoint> src, int degree,ArrayList<TouchPoint> dest,Path path){
        // Needs at least four points, because each span from p1 to p2 uses one neighbour on each
        // side. With n points, spans i = 1 to n-3 each add degree points, and the first and last
        // raw points are added around them; e.g. 6 points at degree 10 give 3 spans and 32 dest
        // points. The last raw point goes into dest but not into the path.
        if (src.size() < 4)
            return;
        TouchPoint p0, p1, p2, p3;
        path.moveTo(src.get(0).pointX, src.get(0).pointY);//初始位置
        dest.add(src.get(0));
        for (int i = 1; i < src.size() - 2; i++) {
            p0 = src.get(i - 1);
            p1 = src.get(i);
            p2 = src.get(i + 1);
            p3 = src.get(i + 2);
            // 将每段曲线分割成degree等分
            for (int j = 1; j <= degree; j++) {
                // t runs from 1/degree up to 1, so each span ends exactly on p2 and does not
                // repeat p1, which for later spans is the previous span's end.
                float t = (float) j * (1 / (float) degree);
                float tt = t * t;
                float ttt = tt * t;
                // Uniform Catmull-Rom interpolation: at t = 1 the p0, p1 and p3 terms cancel and x
                // = 0.5 * 2 * p2 = p2, and likewise for y.
                TouchPoint temp = new TouchPoint(0, 0);
                // 计算插值
                temp.pointX = (float) (0.5 * (2 * p1.pointX + (p2.pointX - p0.pointX) * t +
                        (2 * p0.pointX - 5 * p1.pointX + 4 * p2.pointX - p3.pointX) * tt +
                        (3 * p1.pointX - 3 * p2.pointX - p0.pointX + p3.pointX) * ttt));

                temp.pointY=(float) (0.5 * (2 * p1.pointY  + (p2.pointY- p0.pointY) * t +
                        (2 * p0.pointY - 5 * p1.pointY + 4 * p2.pointY - p3.pointY) * tt +
                        (3 * p1.pointY - 3 * p2.pointY - p0.pointY + p3.pointY) * ttt));
                path.lineTo(temp.pointX,temp.pointY);

                dest.add(temp);
            }
        }
        dest.add(src.get(src.size() - 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starts the draw thread's frames for this stroke; a new stroke also clears both
                // point lists and the path.
                running = true;
                path.moveTo(event.getX(), event.getY());
                rawPoints.clear();
                smoothPoints.clear();
                rawPoints.add(new TouchPoint(x,y));
                path.reset();
                break;
            case MotionEvent.ACTION_MOVE:
                rawPoints.add(new TouchPoint(x,y));
                // Each move re-runs the smoothing over every raw point collected since down,
                // appending to smoothPoints and the path.
                smoothCurve(rawPoints,10,smoothPoints,path);

                break;
            case MotionEvent.ACTION_UP:
                running = false;
                break;
        }

        lastX = x;
        lastY = y;
        drawing =true;
        return true;
    }

    @Override
    public void run() {
        LogUtil.logError("fffff");

        // The thread runs while the surface exists. running is true only between touch down and
        // up, so frames are drawn only while a stroke is in progress.
        while (active) {

            System.currentTimeMillis();

            // Each frame locks holder, waits 17 ms (about 60 per second), then redraws the whole
            // path while a stroke is in progress.
            synchronized (holder) {
                try {
                    Thread.sleep(17);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (running) {
                    // The whole path is redrawn in every frame while a stroke is in progress.
                    Canvas canvas = holder.lockCanvas();
                    canvas.drawPath(path,paint);
                    holder.unlockCanvasAndPost(canvas);
                }
                System.currentTimeMillis();
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.logError("surfaceCreated");
        active = true;
        // A new thread is made each time the surface is created, because a Thread can be started
        // only once.
        drawThread = new Thread(this);
        drawThread.start();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        active = false;
        try {
            // Blocks until the loop sees active false and finishes its current frame, so no frame
            // is drawn after this returns.
            drawThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
