/*
 * Eases along quarter circles: each function maps the time fraction onto a circular arc and scales
 * it by c from b.
 */
package easing;

/**
 * Penner's circular easing: t is the time so far, b the start, c the change, d the duration.
 */
public class CircularEasing {
	public static float easeInCircular(float t, float b, float c, float d) {
		t /= d;
		// A t / d outside 0 to 1 makes 1 − t² negative, and Math.sqrt then returns NaN.
		return -c * ((float) Math.sqrt(1 - t * t) - 1) + b;
	}

	public static float easeOutCircular(float t, float b, float c, float d) {
		t = t / d - 1;
		return c * (float) Math.sqrt(1 - t * t) + b;
	}

	public static float easeInOutCircular(float t, float b, float c, float d) {
		t /= d / 2;
		if (t < 1) return -c / 2 * ((float) Math.sqrt(1 - t * t) - 1) + b;
		t -= 2;
		return c / 2 * ((float) Math.sqrt(1 - t * t) + 1) + b;
	}
}
