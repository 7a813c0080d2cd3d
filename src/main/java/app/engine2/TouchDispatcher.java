/*
 * Tracks one gesture at a time. touchDown picks the target and the chain of pressed nodes,
 * touchMove only marks a drag, and touchUp reports the end and clicks. The pressed list, start
 * point and drag flag are the gesture state. reset clears it on each new press and on detach. Hit
 * tests move view pixels to centre-origin scene pixels and compare them with node bounds scaled by
 * every ancestor.
 */
package app.engine2;

import android.view.MotionEvent;

import com.k3d.engine.core.Scene;

import java.util.ArrayList;

import app.container.NodeContainer;
import app.engine.BitmapUtil;
import app.scene.SceneNode;
import touch.TouchNode;

/**
 * Delivers the touches of the GL view to the scene's nodes, on the GL thread. A press goes to the
 * topmost node under the finger that takes presses (see TouchNode), then on up through its parents
 * until one uses it up. When the finger lifts, the handlers that were pressed get onMove with the
 * final position, and the node first pressed gets its click if the finger stayed on it without
 * dragging. Positions are view pixels from the top left.
 */
public class TouchDispatcher {

	/**
	 * Press callbacks set with Node.setOnTouchListener: onTouchDown when pressed (true uses the press
	 * up), onClick when the finger lifts on the node without dragging.
	 */
	public static class TouchAdapter {
		public boolean onTouchDown() {
			return false;
		}

		public void onClick() {
		}
	}

	private Scene scene;
	/**
	 * Nodes given the press: the target first, then its parents up to the one that used it.
	 */
	private final ArrayList<TouchNode> pressed = new ArrayList<TouchNode>();
	private float downX, downY;
	private boolean dragged;

	public TouchDispatcher(Scene scene) {
		this.scene = scene;
	}

	public void attachScene(Scene scene) {
		this.scene = scene;
	}

	/**
	 * Stops delivering to the scene; a press in progress ends with onRelease.
	 */
	public void detachScene(Scene scene) {
		for (TouchNode node : pressed) {
			if (node.touchHandler != null) node.touchHandler.onRelease(downX, downY);
		}
		reset();
		if (this.scene == scene) this.scene = null;
	}

	/**
	 * A new gesture starts (UI thread, before its touchDown is queued); its touchDown forgets the
	 * last one on the GL thread.
	 */
	public void onTouchDown() {
	}

	private void reset() {
		pressed.clear();
		dragged = false;
	}

	public void touchDown(float x, float y) {
		// Clears the previous gesture first, so a press that never got its up leaves nothing
		// behind.
		reset();
		downX = x;
		downY = y;
		if (scene == null) return;
		TouchNode target = null;
		// Scans the scene's children from last to first, so the topmost wins. Subtracting half the
		// view size moves the origin to the centre, e.g. (540, 960) on a 1080x1920 view becomes
		// (0, 0).
		for (int i = scene.getChildCount() - 1; i >= 0 && target == null; i--) {
			target = hit(scene.getChildAt(i), x - Scene.width / 2, y - Scene.height / 2);
		}
		for (NodeContainer n = target; n instanceof TouchNode; n = ((TouchNode) n).getParent()) {
			TouchNode node = (TouchNode) n;
			// Parents with neither touchEnabled nor callbacks are passed over and not added.
			if (node.touchEnabled || hasCallbacks(node)) {
				pressed.add(node);
				// Stops at the first node that uses the press up; a touchEnabled node without
				// callbacks always does.
				if (press(node, x, y)) break;
			}
		}
	}

	public void touchMove(float x, float y) {
		// Ten dp in pixels, e.g. a 1080 px view 360 dp wide gives 30 px.
		float threshold = Scene.width / Scene.widthDp * 10;
		if (Math.abs(x - downX) > threshold || Math.abs(y - downY) > threshold) dragged = true;
	}

	public void touchUp(float x, float y) {
		touchMove(x, y);
		// Copied and cleared before the callbacks run, so a handler that starts a touch or
		// detaches can't change this loop.
		ArrayList<TouchNode> nodes = new ArrayList<TouchNode>(pressed);
		pressed.clear();
		for (TouchNode node : nodes) {
			if (node.touchHandler != null) node.touchHandler.onMove(x, y);
		}
		// A drag or an empty press ends with onMove only, with no click.
		if (nodes.isEmpty() || dragged) return;
		TouchNode first = nodes.get(0);
		// Clicks only if the first node is still attached and the finger lifted inside its bounds.
		if (first.getParent() != null && contains(first, x - Scene.width / 2, y - Scene.height / 2)) {
			if (first.touchListener != null) first.touchListener.onItemSelected();
			if (first.touchAdapter != null) first.touchAdapter.onClick();
		}
	}

	/**
	 * Panels compute their own fling from the drag (DraggablePanel.onDrag), so a fling needs nothing
	 * more here.
	 */
	public void onFlingEvent(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	}

	/**
	 * Topmost node in node's subtree that takes a press at (x, y), scene pixels from the centre.
	 */
	private static TouchNode hit(SceneNode node, float x, float y) {
		// An invisible or non-touchable node hides its whole subtree, children included.
		if (!node.isVisible() || !(node instanceof TouchNode) || !((TouchNode) node).touchable) return null;
		// Children are tried last to first so the topmost wins; the node itself is tried only if
		// no child took the press.
		for (int i = node.children.size() - 1; i >= 0; i--) {
			TouchNode found = hit(node.children.get(i), x, y);
			if (found != null) return found;
		}
		TouchNode t = (TouchNode) node;
		return (t.touchEnabled || hasCallbacks(t)) && contains(t, x, y) ? t : null;
	}

	private static boolean contains(SceneNode node, float x, float y) {
		// The scale is the product of the node's and all its ancestors' scales, e.g. 0.5 under a
		// 2x parent gives 1.
		float sx = node.getScaleX(), sy = node.getScaleY();
		for (NodeContainer p = node.getParent(); p instanceof SceneNode; p = ((SceneNode) p).getParent()) {
			sx *= ((SceneNode) p).getScaleX();
			sy *= ((SceneNode) p).getScaleY();
		}
		// touchX and touchY are full sizes, so half of each, scaled, is the half-extent: touchX
		// 100 at scale 1 accepts |dx| < 50. The absolute value keeps flipped scales working.
		return Math.abs(x - BitmapUtil.getScreenX(node)) < node.touchX / 2 * Math.abs(sx)
				&& Math.abs(y - BitmapUtil.getScreenY(node)) < node.touchY / 2 * Math.abs(sy);
	}

	private static boolean hasCallbacks(TouchNode node) {
		return node.touchListener != null || node.touchAdapter != null || node.touchHandler != null;
	}

	/**
	 * Gives the press to node; true when it is used up. A node with no callbacks uses it up.
	 */
	private static boolean press(TouchNode node, float x, float y) {
		// A node without callbacks takes the press, so its parents never get it.
		if (!hasCallbacks(node)) return true;
		boolean used = false;
		// Every callback runs even after one returns true; the results are or-ed.
		if (node.touchHandler != null) used |= node.touchHandler.onPress(x, y, true);
		if (node.touchListener != null) used |= node.touchListener.onTouchDown();
		if (node.touchAdapter != null) used |= node.touchAdapter.onTouchDown();
		return used;
	}
}
