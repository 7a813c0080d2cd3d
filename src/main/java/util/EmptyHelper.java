/*
 * Singleton with a private constructor whose only method, noOp, does nothing.
 */
package util;

public final class EmptyHelper {
    private EmptyHelper() {}

    public static final EmptyHelper INSTANCE = new EmptyHelper();

    public static final void noOp() {}
}
