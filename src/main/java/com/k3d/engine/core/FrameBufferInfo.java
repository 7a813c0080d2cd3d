/*
 * A plain record of a render target. buffers follows the {framebuffer, depth, stencil} order that
 * createFramebuffer returns, and key is the name the target is looked up by.
 */
package com.k3d.engine.core;

/**
 * A render target: its size, the GL texture it draws into and its GL ids (framebuffer, depth and
 * stencil renderbuffers).
 */
public class FrameBufferInfo {
	public int width;
	public int height;
	public int texture;
	public int[] buffers;
	public String key;

	public FrameBufferInfo(int width, int height, int texture, int[] buffers, String key) {
		this.width = width;
		this.height = height;
		this.texture = texture;
		this.buffers = buffers;
		this.key = key;
	}
}
