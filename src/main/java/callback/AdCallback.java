/*
 * A single-method listener that hands back a result of type T.
 */
package callback;

/**
 * Called once when a shown ad has closed.
 */
public interface AdCallback<T> {
    void onResult(T data);
}
