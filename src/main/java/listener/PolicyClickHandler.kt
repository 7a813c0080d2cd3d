package listener

/**
 * Handles a click in a policy dialog; true means the dialog may close.
 */
interface PolicyClickHandler {
    /**
     * The clicked view may be null; returning false keeps the dialog open.
     */
    fun onClick(v: android.view.View?): Boolean
}
