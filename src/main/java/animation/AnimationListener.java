/*
 * A single callback, run once when a tween completes.
 */
package animation;

/**
 * Called when a tween reaches its end.
 */
public interface AnimationListener {
	void onComplete();
}
