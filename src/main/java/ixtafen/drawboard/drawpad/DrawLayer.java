/*
 * Holds one drawing layer as a screen-sized bitmap with its own canvas and a random id, shown
 * through a view matrix. Every constructor allocates the bitmap from AppHolder's screen size, so
 * that size must be set before any layer is built. Detaching recycles the bitmap and drops the
 * canvas, so getCanvas returns null afterwards and onDraw stops painting.
 */
package ixtafen.drawboard.drawpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.lib.log.IxtafenLog;

import ixtafen.drawboard.AppHolder;

import java.util.UUID;

public class DrawLayer extends View {
	public String layerId;

	private Bitmap bitmap = null;
	private Canvas canvas = null;
	/**
	 * Starts as an identity matrix in every constructor; setIVMatrix replaces it with the caller's
	 * instance, so later changes to that matrix show on the next redraw.
	 */
	Matrix ivMatrix;

	public DrawLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ivMatrix = new Matrix();
		initLayer();
	}

	public DrawLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		ivMatrix = new Matrix();
		initLayer();
	}
	
	public DrawLayer(Context context) {
		super(context);
		ivMatrix = new Matrix();
		initLayer();
	}
	void initLayer() {
		// A random UUID string gives each layer its own id.
		layerId = UUID.randomUUID().toString();
		bitmap = Bitmap.createBitmap(AppHolder.screenWidth,
				AppHolder.screenHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		// eraseColor overwrites every pixel, so the layer starts fully transparent whatever the
		// white fill above drew.
		bitmap.eraseColor(Color.TRANSPARENT);
	}
	public Bitmap getBitmap()
	{
		return this.bitmap;
	}
	public Canvas getCanvas() {
		return this.canvas;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		bitmap.recycle();
		canvas=null;
		IxtafenLog.i("DrawLayer recycle");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, ivMatrix,null);
		}
	 
		super.onDraw(canvas);
	}
	public void setIVMatrix(Matrix matrix) {
		ivMatrix=matrix;
	}
}
