/*
 * Renders a background colour plus an optional photo into a bitmap handed in by setBitmap, and
 * lets the user drag and pinch-scale that photo. addPhotoToBg loads the photo, resamples it to fit
 * the screen and calls redraw, which repaints the whole bitmap from bgColor, the photo placed by
 * bgScale, bgX and bgY at opacity bgAlpha, and an optional highlight border. onTouchEvent turns
 * one-finger drags and two-finger pinches into new scale and offset values and calls redraw on
 * each move. onDraw shows the finished bitmap through ivMatrix over a dark grey fill. setBitmap
 * must come first, because the drawing methods write into its canvas.
 */
package ixtafen.drawboard.drawpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppHolder;
import ixtafen.drawboard.LogUtil;
import ixtafen.drawboard.TouchPoint;

import imaging.BitmapFilter;

import shape.BitmapLoader;
import shape.BitmapMath;

public class DrawingBgView extends View {
	/**
	 * Limits for the photo's scale during a pinch; the scale increment is clamped so that
	 * startScale + scaleDelta stays within 0.2 to 10.
	 */
	float minScale = 0.2f;
	float maxScale = 10.0f;

	/**
	 * Current photo transform: the bitmap is scaled by bgScale, then moved so that (bgX, bgY) is
	 * its top-left corner on the background canvas.
	 */
	float bgScale = 1.0f;
	float bgX = 0.0f;
	float bgY = 0.0f;
	Bitmap bitmap;
	Canvas canvas;
	Bitmap photoBitmap = null;
	int bgColor;
	Matrix ivMatrix;
	int screenWidth = AppHolder.screenWidth;
	int screenHeight = AppHolder.screenHeight;

	float scaleDelta; // 缩放增量
	float startScale = 1.0f; // 记录起始缩放比例
	float startBgX = -1; // 记录起始处圆心X轴坐标
	float startBgY = -1; // 记录起始处圆心Y轴坐标
	float startDist; // 记录双指起始点的距离
	float startFocusX = -1; // 记录双指缩放时的中心点坐标X
	float startFocusY = -1; // 记录双指缩放时的中心点坐标y
	TouchPoint downPoint;
	private int pointerCount = 0;
	private boolean showBorder = false;
	Paint borderPaint = new Paint();
	Paint fillPaint = new Paint();
	int photoWidth;
	int photoHeight;
	private Matrix bgMatrix = new Matrix();
	/**
	 * Opacity as a percentage from 0 to 100; redraw maps it to a 0–255 alpha, so 50 becomes 127.
	 */
	float bgAlpha = 100f;
	/**
	 * When true, redraw(true) snaps the photo into the screen. A pinch sets it and ACTION_DOWN
	 * clears it, so after a pinch a one-finger drag has no effect until the next gesture starts.
	 */
	private boolean autoCenter = false;
	/**
	 * Set once a one-finger drag starts and cleared on ACTION_DOWN; while set, the two-finger
	 * branch is skipped for the rest of the gesture.
	 */
	private boolean isPanning = false;
	private Paint alphaPaint = new Paint();
	private String bgPath;

	public DrawingBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public DrawingBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	/**
	 * 通过在原始的缩放比例上添加缩放增量来对画布实现缩放
	 * 
	 * @param delta 缩放增量值
	 */
	private void applyScale(float delta) {
		// The increment is relative to startScale, captured at ACTION_DOWN, so repeated moves in
		// one gesture replace the scale instead of compounding it.
		this.bgScale = startScale + delta;
	}

	private void setBgOffset(float x, float y) {
		this.bgX = x;
		this.bgY = y;

	}

	private void initPaints() {
		borderPaint.setColor(Color.argb(255, 0, 154, 215));
		borderPaint.setAlpha(180);
		borderPaint.setAntiAlias(true);// 设置抗锯齿
		borderPaint.setStyle(Paint.Style.STROKE);// 设置空心
		borderPaint.setStrokeJoin(Paint.Join.ROUND);// 结合处为园弧
		borderPaint.setStrokeCap(Paint.Cap.ROUND);// 设置笔触为圆形
		borderPaint.setStrokeWidth(AppHolder.context.getResources().getDimension(R.dimen.pencil_pensize));
		fillPaint.setColor(Color.argb(255, 0, 154, 215));
		fillPaint.setAlpha(20);

	}

	/**
	 * setPosition true keeps the given x and y; false turns on auto-centring for the redraw at the
	 * end. A load exception is ignored and a null photo shows a toast and returns before anything
	 * is drawn.
	 */
	public void addPhotoToBg(Boolean setPosition, String path, float x, float y, float scale, float alpha) {
		bgScale = scale;
		bgX = x;
		bgY = y;
		bgAlpha = alpha;
		if(setPosition){
			autoCenter = false;
		}else{
			autoCenter = true;
		}
		
		        	
		LogUtil.logError("addPhotoToBg:" + bgX + "-" + bgY);
		bgPath = path;
		try {
			photoBitmap = BitmapLoader.loadBitmap(path);
		} catch (Exception e) {
		}
		if (photoBitmap == null) {
			Toast.makeText(AppHolder.context, getResources().getText(R.string.tip_photo_lose), Toast.LENGTH_SHORT).show();
			return;
		}
		IxtafenLog.i("localMedia.getWidth()=" + photoBitmap.getWidth());
		// Example: a 2000×1000 photo on a 1080×1920 screen gets 1080/2000 = 0.54, since its height
		// of 540 still fits.
		float scaleFit = computeFitScale(photoBitmap.getWidth(), photoBitmap.getHeight(), AppHolder.screenWidth,
				AppHolder.screenHeight);
		// The photo is resampled here, so photoWidth and photoHeight hold the fitted size and
		// bgScale applies on top of it.
		photoBitmap = BitmapFilter.scale(photoBitmap, scaleFit);
		
		Matrix matrix = new Matrix();
		matrix.postTranslate(AppHolder.canvasWidth / 2 - photoBitmap.getWidth() / 2, AppHolder.canvasHeight / 2
				- photoBitmap.getHeight() / 2);
		canvas.drawBitmap(photoBitmap, matrix, null);
		photoWidth = photoBitmap.getWidth();
		photoHeight = photoBitmap.getHeight();
		

		showBorder = true;
		// Passing true lets auto-centring run when setPosition was false; redraw fills the canvas
		// with bgColor before drawing the photo.
		redraw(true);
		invalidate();

	}

	public boolean hasPhoto() {
		return photoBitmap != null;
	}

	/**
	 * Returns the largest uniform scale that fits the image inside the screen. It first fits the
	 * longer side, then refits to the other side if that one overflows. Example: 1000×3000 on
	 * 1080×1920 gives 1920/3000 = 0.64, and the width of 640 fits.
	 */
	public float computeFitScale(float imageW, float imageH, float screenW, float screenH) {
		float scale;
		if (imageW >= imageH) {
			scale = screenW / imageW;
			if (imageH * scale > screenH) {
				scale = screenH / imageH;
			}
		} else {
			scale = screenH / imageH;

			if (imageW * scale > screenW) {
				scale = screenW / imageW;
			}
		}
		return scale;
	}

	/**
	 * Paints bgColor over the whole canvas and releases the photo, so hasPhoto then returns false;
	 * bgPath and the transform values are kept.
	 */
	public void clearBg() {
		canvas.drawColor(bgColor);
		if (photoBitmap != null) {
			photoBitmap.recycle();
			photoBitmap = null;

		}
		showBorder = false;
		invalidate();

	}

	public float getBgAlpha() {
		return bgAlpha;
	}

	public String getBgPath() {
		return bgPath;
	}

	public float getBgScale() {
		return bgScale;
	}

	public float getBgX() {
		return bgX;
	}

	public float getBgY() {
		return bgY;
	}

	public Canvas getCanvas() {
		return this.canvas;
	}

	/**
	 * Integer form of hasPhoto: 1 when a photo is loaded, 0 otherwise.
	 */
	public int getIsHaveBg() {
		if (photoBitmap != null) {
			return 1;
		} else {
			return 0;
		}

	}

	/**
	 * Without a photo only the flag changes; it takes effect on the next redraw.
	 */
	public void showBorder() {
		showBorder = true;
		if (photoBitmap != null) {
			redraw(false);
		}

	}

	public void hideBorder() {
		showBorder = false;
		if (photoBitmap != null) {
			redraw(false);
		}

	}

	protected void redraw(Boolean changeBitmap) {
		bgMatrix.reset();
		// Scaling is applied before translating, so the offset is in canvas pixels and is not
		// multiplied by bgScale.
		bgMatrix.postScale(bgScale, bgScale);
		float newBgX = bgX;
		float newBgY = bgY;
		// Auto-centring runs only when the caller asks for it, which addPhotoToBg does; the
		// redraws from touch moves pass false.
		if (autoCenter&&changeBitmap) {// 自动居中
			if (photoWidth * bgScale < screenWidth) {
				// On an axis where the scaled photo is smaller than the screen it is centred:
				// width 500 at scale 1 on a 1080 screen gives 540 - 250 = 290.
				newBgX = screenWidth / 2 - (photoWidth * bgScale) / 2;
			} else {
				if (bgX > 0) {
					// This reduces to 0, which snaps the left edge to the screen edge when a gap
					// shows on the left.
					newBgX = screenWidth / 2 - (photoWidth * bgScale) / 2 - (screenWidth - photoWidth * bgScale) / 2;
				}
				if (bgX + photoWidth * bgScale < screenWidth) {
					// This reduces to screenWidth - scaled width, which aligns the right edge with
					// the screen. Because it is checked second, it wins when both conditions hold.
					newBgX = screenWidth / 2 - (photoWidth * bgScale) / 2 + (screenWidth - photoWidth * bgScale) / 2;
				}
			}
			if (photoHeight * bgScale < screenHeight) {
				newBgY = screenHeight / 2 - (photoHeight * bgScale) / 2;
			} else {
				if (bgY > 0) {
					newBgY = screenHeight / 2 - (photoHeight * bgScale) / 2 - (screenHeight - photoHeight * bgScale) / 2;

				}
				if (bgY + photoHeight * bgScale < screenHeight) {
					newBgY = screenHeight / 2 - (photoHeight * bgScale) / 2 + (screenHeight - photoHeight * bgScale) / 2;
				}
			}

		}
		// The adjusted offset is stored back, so the next gesture starts from where the photo was
		// drawn.
		bgX = newBgX;
		bgY = newBgY;
		bgMatrix.postTranslate(newBgX, newBgY);
		alphaPaint.reset();
		alphaPaint.setAlpha((int) (bgAlpha / 100 * 255));
		if (canvas != null) {
			canvas.drawColor(bgColor);
		}
		if (photoBitmap != null) {
			canvas.drawBitmap(photoBitmap, bgMatrix, alphaPaint);
		}

		// The translucent fill is drawn first and the stroke over it, both on the scaled photo's
		// bounds.
		if (showBorder) {
			canvas.drawRect(new RectF(newBgX, newBgY, newBgX + photoWidth * bgScale, newBgY + photoHeight * bgScale), fillPaint);
			canvas.drawRect(new RectF(newBgX, newBgY, newBgX + photoWidth * bgScale, newBgY + photoHeight * bgScale), borderPaint);
		}

		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the photo is released here; the background bitmap comes from setBitmap.
		if (photoBitmap != null) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.argb(255, 38, 38, 38));
		// The background bitmap is shown through ivMatrix, so the caller controls how the whole
		// background is placed on screen.
		if (bitmap != null && ivMatrix != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, ivMatrix, photoPaint);
		}
	}

	Paint photoPaint = new Paint();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtil.logError("onTouchEvent:DrawingBgView");
		TouchPoint tp = new TouchPoint(event.getX(), event.getY(), event.getPressure(), event.getEventTime());
		float dx = 0, dy = 0, focusX = 0, focusY = 0, dist = 0;
		// Every touch event reaching this view marks the drawing view's bgTouched flag.
		AppHolder.drawingView.bgTouched = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Resetting startDist to 0 makes the first two-finger move of this gesture record a
			// fresh distance, offset and focus.
			startDist = 0;
			scaleDelta = 0; // 重置缩放增量
			startScale = bgScale; // 每次点击时，记录原始缩放比例的数值
			pointerCount = 1;
			downPoint = new TouchPoint(event.getX(), event.getY());
			isPanning = false;
			autoCenter = false;

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			pointerCount++;
			break;
		case MotionEvent.ACTION_MOVE:

			// A single finger still within move_dis of the down point is ignored, so a tap does
			// not nudge the photo.
			if (event.getPointerCount() == 1 && BitmapMath.distance(tp.pointX, tp.pointY, downPoint.pointX, downPoint.pointY) < getResources().getDimension(R.dimen.move_dis)) {
				break;
			}
			if (pointerCount >= 1) {
				if (event.getPointerCount() == 2 && !isPanning) {
					autoCenter = true;
					isPanning = false;
					dx = event.getX(0) - event.getX(1);
					dy = event.getY(0) - event.getY(1);
					focusX = (event.getX(0) + event.getX(1)) / 2;
					focusY = (event.getY(0) + event.getY(1)) / 2;

					dist = (float) Math.sqrt(dx * dx + dy * dy);
					// The first pinch move only records the anchor values; scaling begins on later
					// moves.
					if (startDist == 0) {
						startDist = dist;
						startBgX = bgX;
						startBgY = bgY;
						startFocusX = focusX;
						startFocusY = focusY;
					} else {
						// A distance change of less than 10 px either way is a dead zone, and
						// scaleDelta keeps its last value.
						if ((dist - startDist < 10) && dist - startDist > -10) {

						} else {
							// The increment is proportional to the spread: startDist 200, dist 300
							// and startScale 1 give 0.5, so bgScale becomes 1.5 after clamping.
							scaleDelta = ((dist - startDist) / startDist) * startScale;

							if (scaleDelta + startScale > maxScale) {
								scaleDelta = maxScale - startScale;
							}
							if (scaleDelta + startScale < minScale) {
								scaleDelta = minScale - startScale;
							}
							applyScale(scaleDelta);

						}

					}
					// Simplifies to startBgX + (focusX - startFocusX) + (startBgX - startFocusX) *
					// scaleDelta / startScale. The photo point under the starting focus stays
					// under the fingers as they scale and move: left 0, scale 1, focus 100 and
					// delta 0.5 give -50, and pixel 100 at scale 1.5 lands back on 100.
					float newBgX = startBgX - (startFocusX - focusX)// 整体移动值
							- (photoWidth / 2)// 半径
							* (1 - (startBgX + photoWidth * startScale / 2 - startFocusX) // 圆心不变的偏移
									/ (photoWidth * startScale / 2))
							* scaleDelta;

					float newBgY = startBgY - (startFocusY - focusY) - (photoHeight / 2)// 半径
							* (1 - (startBgY + photoHeight * startScale / 2 - startFocusY) // 圆心不变的偏移
									/ (photoHeight * startScale / 2)) * scaleDelta;
					setBgOffset(newBgX, newBgY);
					redraw(false);

				} else if (event.getPointerCount() == 1 && !autoCenter) {
					isPanning = true;
					// startDist is set to 1 as a marker, so the starting offset is recorded only
					// once per drag.
					if (startDist == 0) {
						startDist = 1;
						startBgX = bgX;
						startBgY = bgY;
					}
					// The photo follows the finger's offset from the down point. With scaleDelta
					// at its ACTION_DOWN value of 0, the correction term drops out.
					float newBgX = startBgX - (downPoint.pointX - tp.pointX) // 整体移动值
							- photoWidth // 半径
							/ 2 * (1 - (startBgX + photoWidth * startScale / 2 - startFocusX) // 圆心不变的偏移
									/ (photoWidth * startScale / 2))
							* scaleDelta;

					float newBgY = startBgY - (downPoint.pointY - tp.pointY) - photoHeight // 半径
							/ 2 * (1 - (startBgY + photoHeight * startScale / 2 - startFocusY) // 圆心不变的偏移
									/ (photoHeight * startScale / 2)) * scaleDelta;
					setBgOffset(newBgX, newBgY);
					redraw(false);

				}

			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
			pointerCount -= 1;
			break;
		case MotionEvent.ACTION_UP:
			break;
		// Actions not listed, such as a cancel, return false; every other case returns true.
		default:
			return false;
		}

		return true;
	}

	public void setBgColor(int color) {
		bgColor = color;
		redraw(false);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The canvas wraps the caller's bitmap, so every redraw writes directly into it.
		canvas = new Canvas(this.bitmap);

	}

	public void setIVMatrix(Matrix matrix) {
		this.ivMatrix = matrix;
	}

	public void setPhotoAlpha(int alpha) {
		bgAlpha = alpha;
		// The 0–100 percentage is converted the same way as in redraw; for example, 30 becomes 76.
		alphaPaint.setAlpha((int) (bgAlpha / 100 * 255));
		redraw(false);
	}

	public void setPhotoBitmap(Bitmap bitmap) {
		// Only the reference changes; photoWidth and photoHeight keep the values from the last
		// addPhotoToBg.
		photoBitmap = bitmap;
	}
}
