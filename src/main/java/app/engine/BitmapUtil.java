/*
 * Static helpers for the 2D scene. They hold the shared touch and clock globals and convert
 * between pixels and units by a fixed 256. They also place nodes on screen by walking up the
 * parents, do layout arithmetic and decode assets. All screen-position helpers share getScreenX
 * and getScreenY, and all loaders share loadAssetBitmap.
 */
package app.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.container.NodeContainer;
import app.scene.SceneNode;

import java.io.IOException;
import java.io.InputStream;

/**
 * The engine's shared touch position and clock, conversions between pixels and scene units (256
 * pixels a unit, y flipped), node positions on screen, and bitmap loading.
 */
public class BitmapUtil {
	/**
	 * Last touch position in view pixels (origin top left), scaled by Scene.scaleX/Y.
	 */
	public static float touchX, touchY;
	/**
	 * Scene time in milliseconds, set by the renderer at the start of each frame; time is the same.
	 */
	public static long currentTime, time;

	/**
	 * E.g. 512 px becomes 2 units.
	 */
	public static float toPixelX(float px, SceneNode node) {
		return px / 256f;
	}

	public static float toPixelY(float px, SceneNode node) {
		// Negated because scene y points down and unit y points up, e.g. 512 becomes -2; z is
		// negated the same way.
		return -px / 256f;
	}

	public static float toPixelZ(float px, SceneNode node) {
		return -px / 256f;
	}

	public static float getScaleFor(float px) {
		return px / 256f;
	}

	/**
	 * Centre of the node in scene pixels: origin at the screen centre, y down. Parents' positions
	 * and scales are applied; rotations are not.
	 */
	public static float getScreenX(SceneNode node) {
		float x = node.getX();
		// Each step moves the value into the parent's space: with parent x 100, parent scale 2 and
		// node x 10, x becomes 100 + 10 * 2 = 120.
		for (NodeContainer p = node.getParent(); p instanceof SceneNode; p = ((SceneNode) p).getParent()) {
			SceneNode parent = (SceneNode) p;
			x = parent.getX() + x * parent.getScaleX();
		}
		return x;
	}

	public static float getScreenY(SceneNode node) {
		float y = node.getY();
		for (NodeContainer p = node.getParent(); p instanceof SceneNode; p = ((SceneNode) p).getParent()) {
			SceneNode parent = (SceneNode) p;
			y = parent.getY() + y * parent.getScaleY();
		}
		return y;
	}

	public static float getWorldX(SceneNode node) {
		return getScreenX(node);
	}

	public static float getWorldY(SceneNode node) {
		return getScreenY(node);
	}

	public static float getGlobalX(SceneNode node) {
		return getScreenX(node);
	}

	public static float computeX(SceneNode node) {
		return getScreenX(node);
	}

	/**
	 * A size in design pixels on this screen (fonts).
	 */
	public static int scaleSize(int size) {
		// Truncates, e.g. size 15 at scale 1.5 gives 22.
		return (int) (size * GameState.scale);
	}

	public static int getFont(int size) {
		return scaleSize(size);
	}

	/**
	 * The next power of two at or above size.
	 */
	public static int normalizeSize(int size) {
		int n = 1;
		while (n < size) n <<= 1;
		return n;
	}

	/**
	 * The gap that lets cols items of size item, with a gap on each side of each, fill total.
	 */
	public static float calcMargin(int total, int item, int cols) {
		// E.g. total 1000 with three items of 200: (1000 - 600) / 4 = 100 before, between and
		// after them.
		return (total - item * cols) / (cols + 1f);
	}

	/**
	 * Scale that makes a srcW x srcH image cover dstW x dstH (the overflow is cropped).
	 */
	public static float calculateScale(float srcW, float srcH, float dstW, float dstH) {
		// E.g. 100x50 into 200x200: max(2, 4) = 4, giving 400x200 with the width cropped.
		return Math.max(dstW / srcW, dstH / srcH);
	}

	/**
	 * Scale that makes a srcW x srcH image fit inside dstW x dstH.
	 */
	public static float fitScale(float srcW, float srcH, float dstW, float dstH) {
		// Same input gives min(2, 4) = 2, so the image becomes 200x100 and fits.
		return Math.min(dstW / srcW, dstH / srcH);
	}

	/**
	 * Decodes assets/path; null when it can't be read.
	 */
	public static Bitmap loadAssetBitmap(Context context, String path) {
		// The stream is closed even when decoding fails. A file that opens but can't be decoded
		// gives BitmapFactory's null.
		try (InputStream in = context.getAssets().open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap loadAsset(Context context, String path) {
		return loadAssetBitmap(context, path);
	}

	public static Bitmap loadBitmap(Context context, String path) {
		return loadAssetBitmap(context, path);
	}
}
