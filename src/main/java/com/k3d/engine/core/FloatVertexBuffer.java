/*
 * Stores x, y, z vertices as three consecutive floats in a native-order direct buffer, so vertex i
 * occupies floats 3i to 3i+2 (vertex 2 is floats 6, 7, 8). addVertex appends at count, and every
 * getter and setter moves the one shared position, so getData's rewind must come after the last
 * write and before the upload.
 */
package com.k3d.engine.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FloatVertexBuffer {

	private FloatBuffer buffer;
	private int count = 0;

	public FloatVertexBuffer(int capacity) {
		// capacity counts vertices, at 3 floats of 4 bytes each, so 100 vertices take 1200 bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect(capacity * 3 * 4);
		bb.order(ByteOrder.nativeOrder());
		buffer = bb.asFloatBuffer();

	}

	public FloatVertexBuffer(FloatBuffer buffer, int count) {
		// limit() is in floats, hence times 4 for bytes; put copies from the source's position to
		// its limit, which is why clone rewinds first.
		ByteBuffer bb = ByteBuffer.allocateDirect(buffer.limit()*4);
		bb.order(ByteOrder.nativeOrder());
		this.buffer=bb.asFloatBuffer();
		this.buffer.put(buffer);
		this.count = count;

	}

	public void addVertex(float x, float y, float z) {
		setVertex(count, x, y, z);
		count++;
	}

	public FloatBuffer getBuffer() {
		return buffer;
	}

	/**
	 * The buffer rewound to the first vertex, ready to upload whole.
	 */
	public FloatBuffer getData() {
		buffer.position(0);
		return buffer;
	}

	/**
	 * Drops the vertices: the count goes back to 0.
	 */
	public void release() {
		buffer.clear();
		count = 0;
	}

	/**
	 * Unlike release, this leaves count unchanged, so addVertex keeps appending after the old
	 * vertices.
	 */
	public void clear2() {
		buffer.clear();
	}

	@Override
	public FloatVertexBuffer clone() {
		buffer.position(0);
		return new FloatVertexBuffer(this.buffer, this.getCount());
	}

	public float getX(int i) {
		buffer.position(i * 3);
		float r = buffer.get();
		return r;
	}

	public float getY(int i) {
		buffer.position(i * 3 + 1);
		return buffer.get();
	}

	public void setVertex(int i, float x, float y, float z) {
		buffer.position(i * 3);
		buffer.put(x);
		buffer.put(y);
		buffer.put(z);
	}

	public void setX(int i, float x) {
		buffer.position(i * 3);
		buffer.put(x);
	}

	public void setY(int i, float y) {
		buffer.position(i * 3 + 1);
		buffer.put(y);
	}

	public int getCount() {
		return count;
	}

}
