/*
 * Eases by the cube of the time fraction, in in, out, in-out and out-in forms that take the same
 * t, b, c and d.
 */
package easing;

/**
 * Penner's cubic easing: t is the time so far, b the start, c the change, d the duration.
 */
public class CubicEasing {
	public static float easeInCubic(float t, float b, float c, float d) {
		t /= d;
		return c * t * t * t + b;
	}

	public static float easeOutCubic(float t, float b, float c, float d) {
		t = t / d - 1;
		return c * (t * t * t + 1) + b;
	}

	public static float easeInOutCubic(float t, float b, float c, float d) {
		t /= d / 2;
		// Each half covers c / 2; at t = d / 2 both branches give b + c / 2.
		if (t < 1) return c / 2 * t * t * t + b;
		t -= 2;
		return c / 2 * (t * t * t + 2) + b;
	}

	/**
	 * Out for the first half, in for the second.
	 */
	public static float easeOutInCubic(float t, float b, float c, float d) {
		// Each half runs on doubled time over the full d with half the change, so the second half
		// starts at b + c / 2.
		if (t < d / 2) return easeOutCubic(t * 2, b, c / 2, d);
		return easeInCubic(t * 2 - d, b + c / 2, c / 2, d);
	}
}
