/*
 * A plain mutable triple; its public fields are written directly, with no copying or checks.
 */
package app.math;

/**
 * Three floats: x in a, y in b, z in c. Nodes keep their translation, rotation and scale in these.
 */
public class Vector3 {
	public float a;
	public float b;
	public float c;

	public Vector3(float a, float b, float c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}
}
