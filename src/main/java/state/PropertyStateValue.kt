package state

import storage.PreferenceStore

/**
 * A user property of the event SDK, read from the "ew_analytics" store it is kept in.
 */
class PropertyStateValue(private val name: String) : StateValue<String, Any?>() {
    /**
     * The property is read afresh each time and is null when it was never stored.
     */
    override fun getValue(): Any? = PreferenceStore.read(name, "ew_analytics")
}
