/*
 * Its one method takes a T value plus the rewarded flag.
 */
package callback;

/**
 * Called once when a shown video has closed; rewarded tells whether it earned its reward.
 */
public interface VideoResultCallback<T> {
    void onResult(T data, boolean rewarded);
}
