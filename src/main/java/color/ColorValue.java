/*
 * A plain mutable RGBA holder whose public short fields callers read and write directly.
 */
package color;

/**
 * An RGBA colour, one 0-255 channel each: a red, b green, c blue, d alpha. The default is opaque
 * white, which leaves a node's texture untinted.
 */
public class ColorValue {
	public short a = 255;
	public short b = 255;
	public short c = 255;
	public short d = 255;

	public ColorValue() {
	}

	/**
	 * Each int is narrowed to short without clamping, so only values from 0 to 255 keep their
	 * meaning.
	 */
	public ColorValue(int r, int g, int b, int a) {
		this.a = (short) r;
		this.b = (short) g;
		this.c = (short) b;
		this.d = (short) a;
	}
}
