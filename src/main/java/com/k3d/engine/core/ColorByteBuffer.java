/*
 * Packs RGBA colours, four bytes each, into a native-order direct buffer, so colour n starts at
 * byte 4n, and count records how many addColor appended. clone copies the bytes, and release
 * rewinds and zeroes count so later adds overwrite from index 0.
 */
package com.k3d.engine.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ColorByteBuffer {

	private ByteBuffer buffer;
	private int count;

	public ColorByteBuffer(int capacity) {
		buffer = ByteBuffer.allocateDirect(capacity * 4 * 1);
		buffer.order(ByteOrder.nativeOrder());
	}

	public ColorByteBuffer(ByteBuffer buffer, int count) {
		this.buffer = ByteBuffer.allocate(buffer.limit() * 1);
		this.buffer.put(buffer);
		this.count = count;
	}

	public void addColor(short r, short g, short b, short a) {
		setColor(count, r, g, b, a);
		count++;
	}

	public void clear() {
		buffer.clear();
	}

	@Override
	public ColorByteBuffer clone() {
		buffer.position(0);
		return new ColorByteBuffer(this.buffer, this.getCount());
	}

	public int getCount() {
		return count;
	}

	/**
	 * Drops the colours: the count goes back to 0.
	 */
	public void release() {
		buffer.clear();
		count = 0;
	}

	public void setColor(int index, short r, short g, short b, short a) {
		buffer.position(index * 4);
		// Each cast keeps only the low 8 bits: 255 becomes byte -1 (0xFF) and 256 becomes 0.
		buffer.put((byte) r);
		buffer.put((byte) g);
		buffer.put((byte) b);
		buffer.put((byte) a);
	}

}
