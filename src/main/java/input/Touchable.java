/*
 * TouchHandler is a base class whose callbacks do nothing and whose onPress returns false. A
 * subclass overrides only the events it needs, and presses stay unconsumed by default.
 */
package input;

/**
 * Touch callbacks of a node that handles a drag itself (a scrolling panel).
 */
public class Touchable {
	/**
	 * TouchDispatcher calls onPress(x, y, true) when a press lands on the node or on a node inside
	 * it; the result tells whether the press is used up. When the finger lifts, onMove gets the
	 * final position: the end of the drag. onRelease(x, y) is called when the press ends without a
	 * lift, because the scene was detached.
	 */
	public static class TouchHandler {
		public boolean onPress(float x, float y, boolean pressed) {
			return false;
		}

		public void onRelease(float x, float y) {
		}

		public void onMove(float x, float y) {
		}
	}
}
