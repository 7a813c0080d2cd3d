package listener;

/**
 * Called when a running tween is killed before its end (Tween.killTweensOf).
 */
public interface CancelListener {
	/**
	 * A single-method interface with no arguments, usable as a lambda.
	 */
	void onCancel();
}
