/*
 * Holds one named tween entry. Both constructors fill floatValue and intValue, so a float is
 * truncated toward zero in intValue: 2.7 gives 2, and -2.7 gives -2.
 */
package easing;

/**
 * One entry of a tween: a property name ("x", "y", "alpha", "scaleX", ...) or a setting ("Ease",
 * "delay", "loop") with its value. Tween keeps the captured value in endValue and the change in
 * startValue.
 */
public class TweenValue {
	public String name;
	public float floatValue;
	public int intValue;
	public float startValue;
	public float endValue;

	public TweenValue(String name, float value) {
		this.name = name;
		this.floatValue = value;
		this.intValue = (int) value;
	}

	public TweenValue(String name, int value) {
		this.name = name;
		this.floatValue = value;
		this.intValue = value;
	}
}
