/*
 * Eases by powers of 2 of the time fraction, checking the ends separately because the formula only
 * approaches them.
 */
package easing;

/**
 * Penner's exponential easing: t is the time so far, b the start, c the change, d the duration.
 * The ends are exact: t 0 gives b and t d gives b + c.
 */
public class ExponentialEasing {
	public static float easeInExponential(float t, float b, float c, float d) {
		// Without the check, t = 0 would give c × 2^−10 + b, which is c / 1024 above b.
		return t == 0 ? b : c * (float) Math.pow(2, 10 * (t / d - 1)) + b;
	}

	public static float easeOutExponential(float t, float b, float c, float d) {
		return t == d ? b + c : c * (1 - (float) Math.pow(2, -10 * t / d)) + b;
	}

	public static float easeInOutExponential(float t, float b, float c, float d) {
		if (t == 0) return b;
		if (t == d) return b + c;
		t /= d / 2;
		// Each half covers c / 2: at t = d / 2 both branches give b + c / 2.
		if (t < 1) return c / 2 * (float) Math.pow(2, 10 * (t - 1)) + b;
		return c / 2 * (2 - (float) Math.pow(2, -10 * (t - 1))) + b;
	}
}
