/*
 * Eases with bounces: easeOutBounce joins four parabolic arcs, and the in and in-out forms are
 * built from it by mirroring time.
 */
package easing;

/**
 * Penner's bounce easing: t is the time so far, b the start, c the change, d the duration.
 */
public class BounceEasing {
	public static float easeOutBounce(float t, float b, float c, float d) {
		t /= d;
		// All four arcs share one curvature; at t / d = 1 the last arc gives 7.5625 × (1 − 2.625 /
		// 2.75)² + 0.984375 = 0.015625 + 0.984375 = 1, so the result is b + c.
		if (t < 1 / 2.75f) {
			return c * (7.5625f * t * t) + b;
		} else if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return c * (7.5625f * t * t + 0.75f) + b;
		} else if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return c * (7.5625f * t * t + 0.9375f) + b;
		}
		t -= 2.625f / 2.75f;
		return c * (7.5625f * t * t + 0.984375f) + b;
	}

	public static float easeInBounce(float t, float b, float c, float d) {
		// Mirrors easeOutBounce in both time and value, so the bounces come at the start.
		return c - easeOutBounce(d - t, 0, c, d) + b;
	}

	public static float easeInOutBounce(float t, float b, float c, float d) {
		if (t < d / 2) return easeInBounce(t * 2, 0, c, d) * 0.5f + b;
		return easeOutBounce(t * 2 - d, 0, c, d) * 0.5f + c * 0.5f + b;
	}
}
