/*
 * Draws a color-picking loupe: drawAt samples the pixel a fixed distance above the touch point
 * from AppState.drawingView's drawing cache, uses the drawing view's background bitmap instead
 * when that pixel is fully transparent, and paints a crosshair, a sign image and a circle of the
 * sampled color into AppState.catchView's cache bitmap. The constructor enables both caches,
 * drawAt runs repeatedly while the loupe is shown, and release must follow to disable the caches,
 * recycle the two decoded images and clear the overlay. getSampledColor returns the latest drawAt
 * result.
 */
package ixtafen.drawboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixtafen.paperone.R;

public   class ColorLoupe {
	Matrix matrix=new Matrix();
	Paint paint=new Paint();
	
	/**
	 * Holds the color found by the most recent drawAt; it is 0 until drawAt has sampled once.
	 */
	int sampledColor ;

	
	//色彩放大镜状态
	
	Bitmap cacheBitmap=AppState.catchView.getCacheBitmap();
	/**
	 * Both overlay fields are read from AppState.catchView when the object is built, so catchView
	 * must already exist before construction.
	 */
	Canvas cacheCanvas=AppState.catchView.getCacheCanvas();
	//准心bitmap
	Bitmap pointerBitmap;
	//指示标bitmap
	Bitmap signBitmap;

	/**
	 * Decodes the crosshair and sign images and turns caching on for both views; release reverses
	 * both settings.
	 */
	public ColorLoupe( ){
		
		pointerBitmap=BitmapFactory.decodeResource(AppState.getContext().getResources(), R.drawable.smokecolor_point);
		signBitmap=BitmapFactory.decodeResource(AppState.getContext().getResources(), R.drawable.smokecolor_signboard);

		//打开drawingview的cache,关闭放大镜时要恢复
		AppState.catchView.cacheEnabled=true;
		AppState.drawingView.setDrawingCacheEnabled( true );
		
	}
	
	/**
	 * Undoes the constructor; the two images are recycled afterwards, so drawAt must not be called
	 * on this instance again.
	 */
	public void release(  ){
		//关闭drawingview的cache
		AppState.drawingView.setDrawingCacheEnabled( false );
		signBitmap.recycle();
		pointerBitmap.recycle();
		
		cacheBitmap.eraseColor(Color.TRANSPARENT); //这一行最容易漏掉，每次重新画之前要清空上次画的

		AppState.catchView.invalidate();
		AppState.catchView.cacheEnabled=false;
	}
	
	public int getSampledColor(){
		return this.sampledColor;
	}
	
	/**
	 * 
	 * @param x       取色点x坐标
	 * @param y		触摸点y坐标，准心位于其上方
	 */
	public void drawAt(float x,float y){
		// Sampling point offset above the finger, twice the crosshair height; e.g. a 40 px
		// crosshair puts the sample 80 px above y.
		float py=pointerBitmap.getHeight()*2;
		//根据x,y得到当前位置当前view的color
		Bitmap bb=AppState.drawingView.getDrawingCache();
		if(bb.isRecycled())
			return; 
		
		float scale=AppState.drawingView.getScale(); //缩放和不缩放，点值不一样
		LogUtil.logError("scale:"+scale+"  "+AppState.drawingView.getImageX());
		
		//取色点限制在图片范围内
		int sampleX=(int)x;
		// Clamps the column to [0, width-1]; e.g. x = -5 samples column 0, and x = 1200 on a
		// 1080-wide cache samples column 1079.
		if(sampleX<0)
			sampleX=0;
		if(sampleX>bb.getWidth()-1)
			sampleX=bb.getWidth()-1;
		float pointerY=y-py;
		int sampleY=(int)pointerY;
		if(sampleY<0)
			sampleY=0;
		// The row is clamped the same way inline, to [0, height-1].
		sampledColor=bb.getPixel(sampleX,sampleY>bb.getHeight()-1?bb.getHeight()-1:sampleY);
		if (Color.alpha(sampledColor)==0){  //alpha为0，有可能是空白背景，则取背景颜色
			AppState.drawingView.getIsHaveBg();
			Bitmap bitmap=AppState.drawingView.getBgBitmap();
			if(!bitmap.isRecycled()){
				// Maps view x to background-bitmap x by removing the image offset and dividing by
				// scale; e.g. x = 300, imageX = 100, scale = 2 gives column 100.
				int bgX=(int)(x/scale-AppState.drawingView.getImageX()/scale);
				if(bgX<0)
					bgX=0;
				if(bgX>bitmap.getWidth()-1)
					bgX=bitmap.getWidth()-1;
				// Same mapping for y, also subtracting py so the background is sampled at the
				// crosshair rather than under the finger.
				int bgY=(int)(y/scale-AppState.drawingView.getImageY()/scale-py/scale);
				if(bgY<0)
					bgY=0;
				sampledColor=bitmap.getPixel(bgX,bgY>bitmap.getHeight()-1?bitmap.getHeight()-1:bgY);
			}
		}
		
		
		
		
		//画准心
		matrix.reset();
		// Centers the crosshair image on (x, pointerY), the sampled point.
		matrix.postTranslate(x-pointerBitmap.getWidth()/2 ,pointerY-pointerBitmap.getHeight()/2 );
		cacheBitmap.eraseColor(Color.TRANSPARENT); //这一行最容易漏掉，每次重新画之前要清空上次画的
		cacheCanvas.drawBitmap(pointerBitmap, matrix, null);

		
		//画背景指示标，靠近顶部时指示标向下
		matrix.reset();
		// Near the top there is no room above the crosshair, so the sign is flipped 180 degrees
		// about its bottom-center and placed with its flipped edge on the crosshair's bottom edge.
		if (y<signBitmap.getHeight()){
			matrix.postRotate(180, signBitmap.getWidth()/2, signBitmap.getHeight());
			matrix.postTranslate(x-signBitmap.getWidth()/2  ,pointerY+pointerBitmap.getHeight()/2-signBitmap.getHeight());
		}else{
			// Otherwise the sign's bottom edge sits on the crosshair's top edge.
			matrix.postTranslate(x-signBitmap.getWidth()/2  ,pointerY-pointerBitmap.getHeight()/2-signBitmap.getHeight());
		}
		cacheCanvas.drawBitmap(signBitmap, matrix, null);
		
		//画取色圆
		paint.setColor(sampledColor);
		// The circle sits smokecolor_w beyond the crosshair edge, on the same side as the sign.
		float r=AppState.context.getResources().getDimension(R.dimen.smokecolor_radius);
		if (y<signBitmap.getHeight()){ 
			cacheCanvas.drawCircle(x, pointerY+pointerBitmap.getHeight()/2+AppState.context.getResources().getDimension(R.dimen.smokecolor_w), r, paint);
		}else{
			cacheCanvas.drawCircle(x, pointerY-pointerBitmap.getHeight()/2-AppState.context.getResources().getDimension(R.dimen.smokecolor_w), r, paint);
		}
		
		
		AppState.catchView.invalidate();
	}

	
	


}
