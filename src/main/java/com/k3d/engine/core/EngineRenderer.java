/*
 * Links the view and the node tree: GLSurfaceView11 receives this renderer and forwards its queued
 * work to post, and the GL thread calls the three Renderer callbacks. The constructor publishes
 * its managers through GameContext, so other engine classes find them there rather than through
 * this object. Surface sizes go into Scene's static fields, which all nodes read. The texture and
 * framebuffer helpers issue GL calls, so they must run on the GL thread with a current context.
 */
package com.k3d.engine.core;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.engine.BitmapUtil;
import app.engine.GameContext;
import app.scene.SceneNode;
import easing.Tween;

import java.nio.Buffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * STAND-IN for the engine's GPU renderer: it draws nothing. Drawing the nodes on the GPU (shaders,
 * textured quads, blur passes) is a renderer's work, which is not rebuilt here. What it does is the
 * frame work the engine relies on: on surface changes it sets the scene's sizes; each frame it
 * advances the clock, runs the queued work, steps the tweens, updates the scene and its nodes and
 * runs the pending texture loads. Render targets and textures are created as GL objects, so their
 * ids and bookkeeping are real.
 */
public class EngineRenderer implements GLSurfaceView.Renderer {
	/**
	 * Default draw mode of new nodes.
	 */
	public static int rotationOrder = 0;

	/**
	 * Viewport width over height; nodes build their projection from it.
	 */
	public float aspectRatio = 1f;

	private final Scene scene;
	/**
	 * A lock-free queue: posts from other threads and the GL thread's drain in onDrawFrame need no
	 * extra locking.
	 */
	private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();
	/**
	 * Counts the nodes visited in the last frame's walk.
	 */
	private int objectCount;

	/**
	 * Sets up the engine's shared parts in GameContext: textures, render targets, the work queue
	 * and the material callback.
	 */
	public EngineRenderer(Scene scene) {
		this.scene = scene;
		// These setters replace GameContext's shared instances, so constructing another renderer
		// swaps in fresh managers for every caller of GameContext.
		GameContext.setTextures(new TextureManager());
		GameContext.setRenderer(new FrameBufferManager());
		GameContext.setPhysics(new RunnableQueue());
		GameContext.setCallback(new EngineCallback());
	}

	/**
	 * Queues work for the next frame (GLSurfaceView11.queueEvent lands here).
	 */
	public void post(Runnable r) {
		queue.add(r);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Moves the clock's reference point to now, so time before the surface existed is not
		// counted by the first tick.
		scene.getClock().start();
		scene.init();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// Float division: 1080x1920 gives 0.5625. A height of 0 gives infinity.
		aspectRatio = (float) width / height;
		// Chained assignment stores the int width as a float in all three fields.
		Scene.width = Scene.sceneWidth = Scene.viewportWidth = width;
		Scene.height = Scene.sceneHeight = Scene.viewportHeight = height;
		Scene.unitSize = height;
		Resources res = Resources.getSystem();
		// Uses the system display density: a 1080-pixel-wide surface at density 3 gives 360.
		Scene.widthDp = width / res.getDisplayMetrics().density;
		// getIdentifier returns 0 when the system has no such dimension, and topInset is then 0.
		int statusBar = res.getIdentifier("status_bar_height", "dimen", "android");
		Scene.topInset = statusBar == 0 ? 0 : res.getDimensionPixelSize(statusBar);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The tick is taken once, so every step of the frame sees the same timestamp.
		BitmapUtil.currentTime = BitmapUtil.time = scene.getClock().tick();
		// GameContext's RunnableQueue is drained before this renderer's own queue.
		GameContext.getPhysics().runAll();
		Runnable r;
		// Polls until the queue is empty, so a runnable posted during the drain also runs in this
		// frame.
		while ((r = queue.poll()) != null) {
			r.run();
		}
		Tween.updateAll();
		// Reset before the walk so the count covers only this frame.
		objectCount = 0;
		// Iterates a snapshot array, so nodes added or removed by an update don't disturb the
		// loop; removed nodes are skipped by the parent check in update.
		for (SceneNode child : scene.getChildren().toArray(new SceneNode[0])) {
			update(child, scene);
		}
		// Runs after every node has been updated.
		scene.update();
		GameContext.getRenderer().releasePending();
	}

	/**
	 * Calls update on the node, then on its children, skipping nodes taken out meanwhile.
	 */
	private void update(SceneNode node, Object parent) {
		// A node that was detached or moved to another parent earlier in this walk no longer
		// points at parent, so it and its subtree are skipped this frame.
		if (node.getParent() != parent) {
			return;
		}
		objectCount++;
		node.update();
		// Children are iterated from a snapshot for the same reason as the top level.
		for (SceneNode child : node.children.toArray(new SceneNode[0])) {
			update(child, node);
		}
	}

	/**
	 * Asks the view for a frame.
	 */
	public void refresh() {
		GameContext.getGlView().requestRender();
	}

	/**
	 * Restarts the clock after a pause.
	 */
	public void start() {
		scene.getClock().start();
	}

	/**
	 * Nodes in the scene at the last frame.
	 */
	public int getObjectCount() {
		return objectCount;
	}

	/**
	 * Uploads the buffer, from its position, into the GL buffer bufferId; -1 means none was created.
	 */
	public static void updateBuffer(Buffer data, int bytesPerElement, int target, int bufferId) {
		// A buffer that was never created is skipped; nothing is bound.
		if (bufferId == -1) {
			return;
		}
		GLES20.glBindBuffer(target, bufferId);
		// Writes from offset 0 of the GL buffer. The size is the remaining elements times
		// bytesPerElement, so 100 floats at 4 bytes each make 400 bytes. The GL buffer must
		// already be at least that large, since glBufferSubData does not grow it.
		GLES20.glBufferSubData(target, 0, data.remaining() * bytesPerElement, data);
		// Restores binding 0 so that later GL state doesn't point at this buffer.
		GLES20.glBindBuffer(target, 0);
	}

	/**
	 * A w x h RGBA texture for a render target; returns its GL id.
	 */
	public int createTexture(int w, int h) {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		// A null data pointer allocates storage only; the contents are undefined until something
		// draws into the texture.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		// A minification filter without mipmaps is needed; the GLES 2 default expects mipmap
		// levels, and the texture would be incomplete without them.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		return ids[0];
	}

	/**
	 * A framebuffer drawing into texId, with depth and stencil renderbuffers: returns {framebuffer,
	 * depth, stencil}.
	 */
	public int[] createFramebuffer(int w, int h, int texId) {
		// ids[0] gets the framebuffer; one glGenRenderbuffers call at offset 1 fills ids[1] and
		// ids[2].
		int[] ids = new int[3];
		GLES20.glGenFramebuffers(1, ids, 0);
		GLES20.glGenRenderbuffers(2, ids, 1);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texId, 0);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[1]);
		// Depth is 16-bit and stencil 8-bit, as separate renderbuffers, each w x h to match the
		// color texture.
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, w, h);
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, ids[1]);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[2]);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_STENCIL_INDEX8, w, h);
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_STENCIL_ATTACHMENT, GLES20.GL_RENDERBUFFER, ids[2]);
		// Rebinds the default framebuffer so that later drawing goes to the screen again.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		return ids;
	}

	/**
	 * Same as createFramebuffer under the other spelling.
	 */
	public int[] createFrameBuffer(int w, int h, int texId) {
		return createFramebuffer(w, h, texId);
	}

	/**
	 * Would draw root's subtree, scaled, into the render target named targetName; this stand-in
	 * only binds and clears the target.
	 */
	public void renderToTexture(SceneNode root, String targetName, float scale) {
		FrameBufferInfo target = GameContext.getRenderer().getFramebuffer(targetName);
		// buffers[0] is the framebuffer id, following createFramebuffer's order.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.buffers[0]);
		GLES20.glViewport(0, 0, target.width, target.height);
		// Clears only color, to the current clear color; depth and stencil keep their contents.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		// Restores the screen framebuffer and a full-surface viewport for the next draw.
		GLES20.glViewport(0, 0, (int) Scene.width, (int) Scene.height);
	}

	/**
	 * Gives node the texture name (delay is not waited for: the load runs at once).
	 */
	public void loadTexture(SceneNode node, String name, float delay) {
		node.setTexture(name);
	}
}
