package listener

/**
 * Told of every event and user property that goes through the event SDK.
 */
interface AnalyticsListener {
    /**
     * Receives each event with its parameter map, and each user property as a name and a string
     * value.
     */
    fun onEvent(event: String, params: Map<String, Any>)

    fun onUserProperty(name: String, value: String)
}
