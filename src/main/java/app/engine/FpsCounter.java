/*
 * Measures frame rate and available memory about once per second and draws them into a shared
 * "fps" texture. The constructor registers that texture and, when showFps is set, adds a text node
 * and a version label to the scene. update must be called once per frame to count frames. On each
 * sample it logs the figures, redraws the texture with texture, FBO and object counts, and
 * rebuilds the text node when showFps is set.
 */
package app.engine;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.k3d.engine.core.Scene;

import app.scene.ContainerNode;
import app.scene.SceneNode;
import text.TextFactory;

@SuppressWarnings("deprecation")
public class FpsCounter {

	private boolean showFps = false;

	private boolean showMemory = false;

	private long frameCount=0;

	private float fps=0;

	private long lastTime;

	private ActivityManager activityManager;

	private MemoryInfo memoryInfo;

	Scene scene;

	public FpsCounter(Scene scene) {
		this.scene=scene;
		activityManager=(ActivityManager)GameContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		memoryInfo=new MemoryInfo();
		Bitmap bmp=TextFactory.createTextBitmap(BitmapUtil.scaleSize(24), "sans","FPS:00");
		// Registering the texture under the name "fps" lets update replace its pixels later
		// through updateTexture with the same name.
		GameContext.getTextures().addTexture(bmp, "fps", false);
		bmp.recycle();
		if(showFps){
			fpsSprite=new TextFactory(bmp.getWidth(), bmp.getHeight(), 1, 1);
			fpsSprite.setPosition(-Scene.screenWidth/2.0f+fpsSprite.touchX/2.0f, Scene.screenHeight/2.0f-fpsSprite.touchY/2.0f);
			scene.addChild(fpsSprite);
			fpsSprite.getRenderData().setTexture("fps");
		}
		if(showFps) {
			SceneNode versionName = new TextFactory(TextFactory.createColoredTextBitmap(
					BitmapUtil.scaleSize(24), "sans", " "+getVersionInfo(GameContext.getContext()), Color.rgb(255, 255, 255)));
			versionName.setY(fpsSprite.getY() - fpsSprite.touchY);
			versionName.setX(-Scene.screenWidth / 2.0f + versionName.touchX / 2.0f);
			scene.addChild(versionName);
		}
	}

	public static String getVersionInfo(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Returns text such as "versionName:1.2 code:12", or "version_unknown" if the package
			// lookup throws.
			return "versionName:"+pi.versionName + " code:" + pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "version_unknown";
	}

	ContainerNode fpsSprite;

	public void update(){
		frameCount++;
		long time=System.currentTimeMillis();
		long mis=time-lastTime;
		// lastTime starts at zero, so the first call always takes a sample.
		if(mis<1000){return;}
		// 90 frames over 1500 ms gives 90 / 1.5 = 60.
		fps= ((float)frameCount) /((float)mis/1000);
		activityManager.getMemoryInfo(memoryInfo);
		// availMem is in bytes, and integer division by 1048576 gives whole MiB, so 2147483648
		// bytes prints as 2048MB.
		Log.v("K3dEngine", "FPS: "+java.lang.Math.round(fps)+", availMem: "+java.lang.Math.round(memoryInfo.availMem/1048576)+"MB");
		lastTime=time;
		// Both resets start the next one-second window from this sample.
		frameCount=0;
		Bitmap bmp=TextFactory.createTextBitmap(BitmapUtil.scaleSize(24), "sans","FPS: "+java.lang.Math.round(fps)+
				", availMem: "+java.lang.Math.round(memoryInfo.availMem/1048576)+"MB"+
				",Tex:"+GameContext.getTextures().getTextureCount()+
				",fbo:"+GameContext.getRenderer().getCount()+
				",obj:"+GameContext.getEngine().getObjectCount());
		GameContext.getTextures().updateTexture(bmp, "fps", false);
		bmp.recycle();

		if(showFps){
			scene.removeChild(fpsSprite);
			fpsSprite=null;
			fpsSprite=new TextFactory(bmp.getWidth(), bmp.getHeight(), 1, 1);
			scene.addChild(fpsSprite);
			fpsSprite.getRenderData().setTexture("fps");
			fpsSprite.setPosition(-Scene.screenWidth/2.0f+fpsSprite.touchX/2.0f, Scene.screenHeight/2.0f-fpsSprite.touchY/2.0f);
		}
	}

}
