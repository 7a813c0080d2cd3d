/*
 * Eases along curves that go past their end points before they settle, with all three functions
 * taking the same t, b, c and d.
 */
package easing;

/**
 * Penner's back easing with the usual overshoot of 1.70158: t is the time so far, b the start, c
 * the change, d the duration.
 */
public class BackEasing {
	private static final float S = 1.70158f;

	public static float easeInBack(float t, float b, float c, float d) {
		t /= d;
		// At t = d the bracket is (S + 1) - S = 1, so the result is exactly b + c; for small t the
		// bracket is negative, which first pulls the value below b.
		return c * t * t * ((S + 1) * t - S) + b;
	}

	public static float easeOutBack(float t, float b, float c, float d) {
		t = t / d - 1;
		return c * (t * t * ((S + 1) * t + S) + 1) + b;
	}

	public static float easeInOutBack(float t, float b, float c, float d) {
		float s = S * 1.525f;
		t /= d / 2;
		// Each half runs over d / 2 with a larger overshoot s; both branches give b + c / 2 at t =
		// d / 2.
		if (t < 1) return c / 2 * (t * t * ((s + 1) * t - s)) + b;
		t -= 2;
		return c / 2 * (t * t * ((s + 1) * t + s) + 2) + b;
	}
}
