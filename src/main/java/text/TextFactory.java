/*
 * Makes text nodes and text bitmaps for the scene. The bitmap makers draw one anti-aliased line at
 * its baseline into a bitmap sized from the measured width and the font height. The node
 * constructors wrap such a bitmap in a child quad, and updateBitmap swaps in a new bitmap and
 * resizes both the node and the quad.
 */
package text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.engine.GameContext;
import sprite.Node;

/**
 * A node showing a line of text: its child 0 is the text quad. Also the makers of text bitmaps: one
 * line in the given pixel size, typeface family ("" for the default) and colour, on a transparent
 * bitmap just large enough.
 */
public class TextFactory extends Node {
	/**
	 * Text colour when none is given: the dark grey of the gallery's labels.
	 */
	private static final int DEFAULT_COLOR = Color.rgb(93, 89, 88);

	/**
	 * The bitmap is freed once uploaded.
	 */
	public TextFactory(Bitmap bitmap) {
		// Recycling is the default, so the caller must not draw the bitmap again.
		this(bitmap, true);
	}

	public TextFactory(Bitmap bitmap, boolean recycle) {
		// Sizes this empty group to the bitmap before the quad is added.
		setSize(bitmap.getWidth(), bitmap.getHeight());
		addChild(new Node(bitmap));
		if (recycle) {
			// The bitmap is freed only after the child Node has taken it as a texture.
			bitmap.recycle();
		}
	}

	/**
	 * A w x h plane without a text quad, for a texture set by name.
	 */
	public TextFactory(int w, int h, int segX, int segY) {
		// This node has no quad, which updateBitmap needs.
		super(w, h, segX, segY);
	}

	/**
	 * Shows a new text bitmap in the text quad, at its size.
	 */
	public void updateBitmap(Bitmap bitmap, boolean recycle) {
		setSize(bitmap.getWidth(), bitmap.getHeight());
		// Needs child 0, so only nodes built from a bitmap can take a new one.
		Node quad = (Node) getChildAt(0);
		quad.setSize(bitmap.getWidth(), bitmap.getHeight());
		// replaceTexture releases the quad's old texture when the quad frees its own textures.
		quad.replaceTexture(GameContext.getTextures().addTexture(bitmap, recycle));
	}

	public static Bitmap createTextBitmap(int size, String family, String text, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		paint.setColor(color);
		paint.setTypeface(Typeface.create(family, Typeface.NORMAL));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// max(1, ...) keeps an empty string from asking for a bitmap of size 0, which createBitmap
		// rejects.
		int w = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int h = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// ascent is negative, so -ascent puts the baseline where the tallest glyph just fits. For
		// example, ascent -37.1 and descent 9.8 give a 47-px-high bitmap with the baseline at
		// 37.1.
		new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
		return bitmap;
	}

	public static Bitmap createTextBitmap(int size, String family, String text) {
		return createTextBitmap(size, family, text, DEFAULT_COLOR);
	}

	/**
	 * Same as the four-argument createTextBitmap, and so is createText with a colour.
	 */
	public static Bitmap createColoredTextBitmap(int size, String family, String text, int color) {
		return createTextBitmap(size, family, text, color);
	}

	public static Bitmap createText(int size, String family, String text, int color) {
		return createTextBitmap(size, family, text, color);
	}

	/**
	 * createText and createDefaultText without a colour use DEFAULT_COLOR.
	 */
	public static Bitmap createText(int size, String family, String text) {
		return createTextBitmap(size, family, text, DEFAULT_COLOR);
	}

	public static Bitmap createDefaultText(int size, String family, String text) {
		return createTextBitmap(size, family, text, DEFAULT_COLOR);
	}
}
