/*
 * A listener whose one method takes a value of type T on splash close.
 */
package callback;

public interface AdSplashCallback<T> {
    void onSplashClosed(T data);
}
