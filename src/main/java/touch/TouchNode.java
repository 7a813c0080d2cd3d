/*
 * Holds a node's touch state for TouchDispatcher: the switches that let presses in and the three
 * kinds of receiver. The setters only store a receiver, and delivering presses is left to the
 * dispatcher.
 */
package touch;

import app.engine2.TouchDispatcher;
import app.scene.ContainerNode;
import input.Touchable;

/**
 * The touch side of a sprite node: what TouchDispatcher delivers a press to. A node takes presses
 * when it has a listener, adapter or handler, or when touchEnabled is set (then, with none of them,
 * it only stops the press from reaching the nodes below).
 */
public class TouchNode extends ContainerNode {
	/**
	 * Off by default, so a node with no receiver lets presses through.
	 */
	public boolean touchEnabled = false;
	/**
	 * False keeps presses away from this node and everything in it.
	 */
	public boolean touchable = true;
	/**
	 * Set by setTouchListener; any one of these three receivers makes the node take presses.
	 */
	public Listener touchListener;
	public TouchDispatcher.TouchAdapter touchAdapter;
	public Touchable.TouchHandler touchHandler;

	public TouchNode() {
	}

	public TouchNode(int vertexLimit, int indexLimit) {
		super(vertexLimit, indexLimit);
	}

	/**
	 * Press callbacks bound to a node: onTouchDown when pressed (true uses the press up), then
	 * onItemSelected when the finger lifts on the node without dragging.
	 */
	public class Listener {
		/**
		 * Listener is an inner class, so each one is made from a TouchNode and keeps it. By
		 * default it answers false here and does nothing on selection.
		 */
		public boolean onTouchDown() {
			return false;
		}

		public void onItemSelected() {
		}
	}

	public void setTouchListener(Listener listener) {
		touchListener = listener;
	}

	/**
	 * Stores a TouchAdapter, not a Listener; the two are kept in separate fields.
	 */
	public void setOnTouchListener(TouchDispatcher.TouchAdapter adapter) {
		touchAdapter = adapter;
	}

	public void setTouchHandler(Touchable.TouchHandler handler) {
		touchHandler = handler;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	/**
	 * Hook of nodes that scroll.
	 */
	public void onDrag(float x, float y) {
	}
}
