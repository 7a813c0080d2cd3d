/*
 * Keeps a screen-sized ARGB bitmap with its own canvas as an off-screen cache: other code draws
 * into it through getCacheCanvas, and onDraw paints it onto this view. While the drawing view's
 * brush is not finished and ignoreMatrix is false, the cache is shown through the matrix from
 * setIVMatrix; otherwise it is drawn unscaled at the origin. createCache must run after AppHolder
 * holds the screen size, and nothing is shown until both the cache and a matrix exist.
 */
package ixtafen.drawboard.drawpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import ixtafen.drawboard.AppHolder;

public class CatcheView extends View {
	Paint paint = new Paint();
	private Canvas cacheCanvas;
	private Bitmap cacheBitmap;
	Matrix ivMatrix;
	public Boolean ignoreMatrix = false;
	public boolean cacheEnabled;
	public CatcheView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CatcheView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void createCache() {	
		cacheBitmap = Bitmap.createBitmap(AppHolder.screenWidth,
				AppHolder.screenHeight, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
	    // A clear mask of 0 and a set mask of ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG turn on
	    // smoothing for every paint used on the cache canvas.
	    cacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//为了抗锯齿
	}

	public Bitmap getCacheBitmap() {
		return cacheBitmap;
	}

	public Canvas getCacheCanvas() {
		return cacheCanvas;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cacheBitmap.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cacheBitmap != null && ivMatrix != null && !cacheBitmap.isRecycled()) {
			// An unfinished stroke is drawn through ivMatrix; a finished stroke, or a set
			// ignoreMatrix, draws the cache at the origin.
			if (!AppHolder.drawingView.getBrush().finished&&!ignoreMatrix) {
				canvas.drawBitmap(cacheBitmap, ivMatrix, null);
			}else{
				canvas.drawBitmap(cacheBitmap, 0, 0, null);
			}
		}
	}
	public void setIVMatrix(Matrix matrix)
	{
		ivMatrix=matrix;
	}
}
