/*
 * Serves both as the root container of the node tree and as a set of static size fields that
 * EngineRenderer writes and nodes read. The Clock counts scene time from SystemClock uptime, so
 * deep sleep is excluded. Root children come in through addChild and leave through removeChild,
 * which clears the parent and renderer links before tearing the node down.
 */
package com.k3d.engine.core;

import android.os.SystemClock;

import app.container.NodeContainer;
import app.renderer.SceneHandlers;
import app.scene.ContainerNode;
import app.scene.SceneNode;
import easing.Tween;

import java.util.ArrayList;

/**
 * Root of the node tree, and the surface's sizes. EngineRenderer calls init when the surface is
 * created and update once a frame; both hand on to the hosting page.
 */
public class Scene implements NodeContainer {
	/**
	 * Display size in pixels (set by the page).
	 */
	public static int screenWidth, screenHeight;
	/**
	 * View-to-scene scale of touch positions.
	 */
	public static float scaleX = 1f, scaleY = 1f;
	/**
	 * Viewport size in pixels, under each name the code reads. All set
	 * by EngineRenderer.onSurfaceChanged.
	 */
	public static float width, height, sceneWidth, sceneHeight, viewportWidth, viewportHeight;
	/**
	 * Viewport width in density-independent pixels: width / widthDp is the size of one dp.
	 */
	public static float widthDp = 1f;
	/**
	 * Height of the status bar the content is drawn under.
	 */
	public static float topInset;
	/**
	 * Pixels the viewport height spans at z 0; nodes build their projection from it.
	 */
	public static float unitSize;
	/**
	 * Size the render targets were designed for and the current one; their ratio scales off-screen
	 * passes.
	 */
	public static float baseSize = 1f, currentSize = 1f;

	private final SceneHandlers handlers;
	/**
	 * getChildren returns this list itself, so callers share it; EngineRenderer copies it before
	 * iterating.
	 */
	private final ArrayList<SceneNode> children = new ArrayList<SceneNode>();
	private final Clock clock = new Clock();

	public Scene(SceneHandlers handlers) {
		this.handlers = handlers;
	}

	/**
	 * Scene time in milliseconds, counted from setTime while frames are drawn.
	 */
	public static class Clock {
		private long time;
		/**
		 * The reference point is set at construction, so the first tick after creation counts from
		 * then unless start or setTime moves it.
		 */
		private long last = SystemClock.uptimeMillis();

		public void setTime(long time) {
			this.time = time;
			// Also resets the reference point, so the next tick adds only the time passed after
			// setTime.
			this.last = SystemClock.uptimeMillis();
		}

		/**
		 * Restarts counting from now, so time spent paused does not count.
		 */
		public void start() {
			// The accumulated time is kept; only the reference point moves.
			last = SystemClock.uptimeMillis();
		}

		/**
		 * Adds the time since the last tick and returns the scene time.
		 */
		public long tick() {
			long now = SystemClock.uptimeMillis();
			// Example: time 5000, last 1000, now 1016 gives time 5016 and last 1016.
			time += now - last;
			last = now;
			return time;
		}
	}

	public Clock getClock() {
		return clock;
	}

	public void init() {
		handlers.initScene();
		// Runs initScene inline, then posts the init runnable to the Handler from
		// getInitSceneHandler, so that part runs later on that Handler's thread.
		handlers.getInitSceneHandler().post(handlers.getInitSceneRunnable());
	}

	public void update() {
		handlers.updateScene();
		// Follows the same pattern on every drawn frame: updateScene inline, then one runnable
		// posted to the update Handler.
		handlers.getUpdateSceneHandler().post(handlers.getUpdateSceneRunnable());
	}

	public void addChild(SceneNode child) {
		children.add(child);
		// The parent must be this Scene, since EngineRenderer.update skips any root child whose
		// parent differs. Adding the same child twice lists it twice.
		child.setParent(this);
		child.setRenderer(this);
	}

	/**
	 * Takes the child out and tears it down as ContainerNode.removeChild does.
	 */
	@Override
	public boolean removeChild(SceneNode child) {
		if (child instanceof ContainerNode) {
			return ((ContainerNode) child).removeChild(child);
		}
		// Returns false and changes nothing for a node that is not parented here or not in the
		// list.
		if (child.getParent() != this || !children.remove(child)) {
			return false;
		}
		// The links are cleared before release, dispose and onRemoved, and the node's tweens are
		// killed last.
		child.setParent(null);
		child.setRenderer(null);
		child.release();
		child.dispose();
		child.onRemoved();
		Tween.killTweensOf(child);
		return true;
	}

	@Override
	public ArrayList<SceneNode> getChildren() {
		return children;
	}

	@Override
	public SceneNode getChildAt(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
		return children.get(index);
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public int indexOf(SceneNode node) {
		return children.indexOf(node);
	}
}
