package listener;

/**
 * Called on every frame in which a tween writes its values.
 */
public interface TweenUpdateListener {
	/**
	 * A single-method interface with no arguments, usable as a lambda.
	 */
	void onUpdate();
}
