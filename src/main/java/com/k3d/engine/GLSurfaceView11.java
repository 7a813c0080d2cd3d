/*
 * A GLSurfaceView that routes queued work to its EngineRenderer's queue instead of GLSurfaceView's
 * own, and requests a frame so that the work runs.
 */
package com.k3d.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.k3d.engine.core.EngineRenderer;

/**
 * The engine's GL view. Work queued on it (queueEvent, postTouch) is run by the renderer at the
 * start of its next frame, in order.
 */
public class GLSurfaceView11 extends GLSurfaceView {
	private EngineRenderer engine;

	public GLSurfaceView11(Context context) {
		super(context);
	}

	@Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
		// The cast requires an EngineRenderer. queueEvent uses this field, so setRenderer must
		// come before any queued event.
		engine = (EngineRenderer) renderer;
	}

	@Override
	public void queueEvent(Runnable r) {
		engine.post(r);
		// In RENDERMODE_WHEN_DIRTY nothing would drain the queue without this frame request.
		requestRender();
	}

	/**
	 * Runs a touch runnable on the GL thread; it reads the shared touch position when it runs.
	 */
	public void postTouch(Runnable r) {
		queueEvent(r);
	}

	/**
	 * Asks for one more frame.
	 */
	public void refresh() {
		requestRender();
	}

	/**
	 * Back to drawing only on request, after the continuous mode of a touch.
	 */
	public void pauseRendering() {
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
}
