/*
 * Holds static position and colour vectors and exposes each as a native-order direct FloatBuffer.
 * setPosition and setColor store three floats, rebuild the float view over the same 12 bytes and
 * rewind it to 0; positionBuffer and colorBuffer stay null until their setter first runs.
 */
package com.k3d.engine.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class UniformVectors {

	static ByteBuffer positionBytes;
	public static FloatBuffer positionBuffer;
	static float[] position;
	private static float[] matrix = new float[16];
	private static float[] tempMatrix = new float[16];
	static float[] scratchMatrix;

	// colors
	public static float[] color = { 0.0f, 0.0f, 0.0f };
	static ByteBuffer colorBytes;
	public static FloatBuffer colorBuffer;

	static float[][] matrixStack = new float[10][16];
	static int stackTop;

	static {
		stackTop = -1;

		// position
		positionBytes = ByteBuffer.allocateDirect(3 * 4);
		position = new float[3];

		scratchMatrix = new float[4 * 4];

		// colors
		colorBytes = ByteBuffer.allocateDirect(3 * 4);
	}

	/**
	 * Only the first three of the nine arguments are stored; the other six are not read.
	 */
	public static void setPosition(float i, float j, float k, float m, float l,
			float n, float o, float p, float q) {
		position[0] = i;
		position[1] = j;
		position[2] = k;

		positionBytes.clear();
		positionBytes.order(ByteOrder.nativeOrder());
		positionBuffer = positionBytes.asFloatBuffer();
		positionBuffer.put(position);
		positionBuffer.position(0);

	}

	public static void setColor(float i, float j, float k) {

		colorBytes.clear();

		color[0] = i;
		color[1] = j;
		color[2] = k;
		colorBytes.order(ByteOrder.nativeOrder());
		colorBuffer = colorBytes.asFloatBuffer();
		colorBuffer.put(color);

		colorBuffer.position(0);

	}
}
