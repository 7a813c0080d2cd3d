/*
 * Eases along a fixed cubic Bézier: it solves for the curve parameter whose x equals the time
 * fraction, then reads the curve's y at that parameter.
 */
package easing;

/**
 * Cubic Bézier easing through (0,0), (X1,Y1), (X2,Y2), (1,1), the curve CSS calls "ease": a gentle
 * start and a long soft landing. t is the time so far, b the start, c the change, d the duration.
 */
public class ConfigurableEasing {
	private static final float X1 = 0.25f, Y1 = 0.1f, X2 = 0.25f, Y2 = 1f;

	public static float ease(float t, float b, float c, float d) {
		float x = t / d;
		// Newton steps find the curve parameter u whose x is the time fraction.
		float u = x;
		for (int i = 0; i < 8; i++) {
			float err = bezier(u, X1, X2) - x;
			float slope = slope(u, X1, X2);
			// Stops early once close enough, or when the slope is zero, which would divide by
			// zero; otherwise it runs at most eight steps.
			if (Math.abs(err) < 1e-6f || slope == 0) break;
			u -= err / slope;
		}
		return c * bezier(u, Y1, Y2) + b;
	}

	private static float bezier(float u, float p1, float p2) {
		float v = 1 - u;
		// One Bernstein form serves both axes: with X1 and X2 it gives x, with Y1 and Y2 it gives
		// y, and the end points 0 and 1 add only the u³ term.
		return 3 * v * v * u * p1 + 3 * v * u * u * p2 + u * u * u;
	}

	private static float slope(float u, float p1, float p2) {
		float v = 1 - u;
		// The derivative of bezier with respect to u, used as the divisor of each Newton step.
		return 3 * v * v * p1 + 6 * v * u * (p2 - p1) + 3 * u * u * (1 - p2);
	}
}
