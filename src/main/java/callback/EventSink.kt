package callback

/**
 * A receiver of logged events besides the analytics channels.
 */
interface EventSink
