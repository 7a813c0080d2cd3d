package listener;

/**
 * Answer to a load request: whether an ad of the type is ready.
 */
public interface AdLoadCallback {
    /**
     * A single-method interface, so a lambda can serve as the callback.
     */
    void onResult(boolean success);
}
