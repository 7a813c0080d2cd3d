/*
 * Replays the strokes in AppState.drawingView one point per frame as an animation. Each onDraw
 * blits the finished strokes from strokeBitmap, requests another frame while not finished, and
 * calls drawNextSegment, which extends the current path by one point, draws it with a pen image on
 * displayBitmap and hands that bitmap to cacheView. At a stroke's last point the path is committed
 * to strokeBitmap and the next stroke's color is loaded. setCacheView must be called before the
 * first draw, and drawingView.strokes must be non-empty at construction because its first entry is
 * read then.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import com.ixtafen.paperone.R;

import java.util.ArrayList;

public class StrokeReplayView  extends ImageView{
	
	/**
	 * Receives displayBitmap after every replayed point; this view itself draws only the finished
	 * strokes.
	 */
	private ImageView cacheView;

	//原始bitmap
	private Bitmap strokeBitmap=null;
	private Canvas strokeCanvas=null;
	//当前在显示bitmap
	private Bitmap displayBitmap=null;
	private Canvas displayCanvas=null;

	Paint paint =new Paint();
	Path path = new Path();
	Boolean finished =false;
	/**
	 * Replay cursor: strokeIndex picks the stroke, pointIndex the next point within it; finished
	 * ends the per-frame loop.
	 */
	private int strokeIndex=0;
	private int pointIndex=0;
	private Bitmap penBitmap;


	

	public StrokeReplayView(Context context) {
		super(context);
		initCanvases();
	}
	private void initCanvases() {
		penBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.show_pen) ;
		
		// Both bitmaps are screen-sized, so stroke coordinates are drawn as screen pixels without
		// scaling.
		strokeBitmap = Bitmap.createBitmap(AppState.screenWidth,AppState.screenHeight, Bitmap.Config.ARGB_8888);
		strokeCanvas = new Canvas(strokeBitmap);
		
		displayBitmap = Bitmap.createBitmap(AppState.screenWidth,AppState.screenHeight, Bitmap.Config.ARGB_8888);
		displayCanvas = new Canvas(displayBitmap);
		
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(12.0f);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		paint.setColor(Color.BLACK);
		
		paint.setPathEffect(new CornerPathEffect(100)); //折线为圆滑的线
		//只要第一个笔刷颜色
		ArrayList<Stroke> strokes=AppState.drawingView.strokes;
		// Starts with the first stroke's color; each later color is set in drawNextSegment when
		// the previous stroke ends.
		paint.setColor(strokes.get(strokeIndex).color);
	}

	
	/**
	 * 每次绘制一个point，逐点重放
	 * @param canvas
	 */
	private void drawNextSegment(Canvas canvas) {
		
		//strokes为未显示前完整数据
		ArrayList<Stroke> strokes=AppState.drawingView.strokes;
		//如果有pending列表，需要+pending列表
		int strokesSize=strokes.size()+AppState.drawingView.getPendingCount();
		if(strokesSize==0)
			return;
		Stroke stroke = strokes.get(strokeIndex);
		// An empty stroke uses up one frame: the index advances and nothing is drawn.
		if (stroke.points.size()==0){
			//空的 skip
			strokeIndex++;
			if (strokeIndex>strokesSize-1)
				finished=true;
			return ;
		}


		// The first point of a stroke starts a new subpath and later points extend it.
		if (pointIndex==0){
			path.moveTo(stroke.points.get(pointIndex).pointX, stroke.points.get(pointIndex).pointY);
		}else{
			path.lineTo(stroke.points.get(pointIndex).pointX, stroke.points.get(pointIndex).pointY);
		}
		// Only the stroke in progress and the pen are on displayBitmap; finished strokes come from
		// strokeBitmap in onDraw.
		displayBitmap.eraseColor(Color.TRANSPARENT); //这一行最容易漏掉，每次重新画之前要清空上次画的
		displayCanvas.drawPath(path, paint);

		Matrix m=new Matrix(); 
		// Places the pen image's bottom-left corner on the current point.
		m.setTranslate(stroke.points.get(pointIndex).pointX,stroke.points.get(pointIndex).pointY-penBitmap.getHeight());

		displayCanvas.drawBitmap(penBitmap,m,null);
		//显示到画板
		cacheView.setImageBitmap(displayBitmap);

		
		
		pointIndex++;
		// After the last point, e.g. pointIndex reaching 5 on a 5-point stroke, the path is
		// committed and reset so the next stroke starts empty.
		if (pointIndex>stroke.points.size()-1)
		{//一个stroke结束，保存到strokeCanvas，清除path id+1
			strokeIndex++;
			pointIndex=0;
			// Committed before the color changes, so the stroke keeps its own color in
			// strokeBitmap.
			strokeCanvas.drawPath(this.path, paint);
			path.reset();
			if(strokeIndex>strokesSize-1 ){
				finished=true;
			}else{
				//取下一个笔刷颜色
				paint.setColor(strokes.get(strokeIndex).color);
			}
		}
		return ;
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		strokeBitmap.recycle();
		strokeCanvas=null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//绘制已完成的笔画
		canvas.drawBitmap(strokeBitmap, 0.0f, 0.0f,null);

		// Calling invalidate first schedules the next frame, so exactly one point is added per
		// frame until finished.
		if (!finished){
			invalidate();
			drawNextSegment(canvas);			
		}
		
	}
	public void setCacheView(ImageView cacheView) {
		this.cacheView = cacheView;
	}
	
	
	
}
