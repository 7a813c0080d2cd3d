/*
 * Eases with a damped sine: an envelope of 2 to the power ±10t scales a sine of period p. shift
 * sets the phase so that the wave meets the end value. The ends return exactly b and b + c before
 * the formula runs.
 */
package easing;

/**
 * Penner's elastic easing: t is the time so far, b the start, c the change, d the duration, a the
 * amplitude and p the period. An a below |c| or a p of 0 takes the usual defaults (a = c, p =
 * 0.3 d, or 0.45 d for in-out).
 */
public class ElasticEasing {
	public static float easeInElastic(float t, float b, float c, float d, float a, float p) {
		// The formula only approaches b at t = 0, since 2^(10(t − 1)) is not zero there, so the
		// end is returned directly.
		if (t == 0) return b;
		t /= d;
		if (t == 1) return b + c;
		if (p == 0) p = d * 0.3f;
		float s = shift(c, a, p);
		// shift has already run with the caller's a before a is replaced here.
		if (a < Math.abs(c)) a = c;
		t -= 1;
		return -(a * (float) Math.pow(2, 10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
	}

	public static float easeOutElastic(float t, float b, float c, float d, float a, float p) {
		if (t == 0) return b;
		t /= d;
		if (t == 1) return b + c;
		if (p == 0) p = d * 0.3f;
		float s = shift(c, a, p);
		if (a < Math.abs(c)) a = c;
		return a * (float) Math.pow(2, -10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p) + c + b;
	}

	public static float easeInOutElastic(float t, float b, float c, float d, float a, float p) {
		if (t == 0) return b;
		t /= d / 2;
		// After t is divided by d / 2, the end is t = 2, not 1.
		if (t == 2) return b + c;
		if (p == 0) p = d * (0.3f * 1.5f);
		float s = shift(c, a, p);
		if (a < Math.abs(c)) a = c;
		t -= 1;
		// A negative t here is the first half. At the midpoint t = 0, with a = c and s = p / 4,
		// the second branch gives c × sin(−π/2) × 0.5 + c + b = b + c / 2.
		if (t < 0) {
			return -0.5f * (a * (float) Math.pow(2, 10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
		}
		return a * (float) Math.pow(2, -10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p) * 0.5f + c + b;
	}

	private static float shift(float c, float a, float p) {
		// When a is below |c| the phase is a quarter period; otherwise it comes from asin(c / a).
		if (a < Math.abs(c)) return p / 4;
		return p / (float) (2 * Math.PI) * (float) Math.asin(c / a);
	}
}
