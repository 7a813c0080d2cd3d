/*
 * Pure functions that move a value from b at t=0 to b+c at t=d along a sine or cosine curve. They
 * compute in double and narrow the result to float.
 */
package easing;

/**
 * Penner's sine easing: t is the time so far, b the start, c the change, d the duration.
 */
public class SineEasing {
	public static float easeInSine(float t, float b, float c, float d) {
		return -c * (float) Math.cos(t / d * (Math.PI / 2)) + c + b;
	}

	public static float easeOutSine(float t, float b, float c, float d) {
		return c * (float) Math.sin(t / d * (Math.PI / 2)) + b;
	}

	public static float easeInOutSine(float t, float b, float c, float d) {
		// At t=d/2 the cosine is 0, so the result is b+c/2.
		return -c / 2 * ((float) Math.cos(Math.PI * t / d) - 1) + b;
	}
}
