/*
 * Pure functions that map time t within duration d onto a parabola running from b at t=0 to b+c at
 * t=d.
 */
package easing;

/**
 * Penner's quadratic easing: t is the time so far, b the start, c the change, d the duration.
 */
public class QuadraticEasing {
	public static float easeInQuadratic(float t, float b, float c, float d) {
		t /= d;
		return c * t * t + b;
	}

	public static float easeOutQuadratic(float t, float b, float c, float d) {
		t /= d;
		return -c * t * (t - 2) + b;
	}

	public static float easeInOutQuadratic(float t, float b, float c, float d) {
		// Dividing by half of d makes t run from 0 to 2. With d=1 and t=0.75, t becomes 1.5 and
		// then 0.5, giving b+0.875c.
		t /= d / 2;
		if (t < 1) return c / 2 * t * t + b;
		t--;
		return -c / 2 * (t * (t - 2) - 1) + b;
	}
}
