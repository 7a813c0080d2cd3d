/*
 * Stores triangles as three short vertex indices each in a native-order direct buffer, so triangle
 * n occupies shorts 3n to 3n+2 (triangle 4 is shorts 12, 13, 14), and count counts triangles
 * appended by addIndices. clone rewinds and copies the shorts from position 0, and offset, stride
 * and enabled keep their initial 0, 1 and false here.
 */
package com.k3d.engine.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class ShortIndexBuffer {

	private ShortBuffer buffer;
	private int offset = 0;
	private int stride = 1;
	private int count;
	private boolean enabled = false;

	public ShortIndexBuffer(int capacity) {
		// capacity counts triangles, at 3 shorts of 2 bytes each, so 100 triangles take 600 bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect(capacity * 3 * 2);
		bb.order(ByteOrder.nativeOrder());
		buffer = bb.asShortBuffer();
	}

	public ShortIndexBuffer(ShortBuffer buffer, int count) {
		
		ByteBuffer bb = ByteBuffer.allocateDirect(buffer.limit()*2);
		bb.order(ByteOrder.nativeOrder());
		this.buffer=bb.asShortBuffer();
		this.buffer.put(buffer);
		this.count = count;
	}

	public void addIndices(short vertexIndex0,short vertexIndex1,short vertexIndex2) {
		setIndices(count, vertexIndex0,vertexIndex1,vertexIndex2);
		count++;
	}

	public ShortBuffer getBuffer() {
		return buffer;
	}

	@Override
	public ShortIndexBuffer clone() {
		buffer.position(0);
		return new ShortIndexBuffer(this.buffer, this.getCount());
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getStride() {
		return stride;
	}

	public int getOffset() {
		return offset;
	}

	public void setIndices(int index, short vertexIndex0,short vertexIndex1,short vertexIndex2) {
		buffer.position(index *3);
		buffer.put(vertexIndex0);
		buffer.put(vertexIndex1);
		buffer.put(vertexIndex2);
	}

	public int getCount() {
		return count;
	}

}
