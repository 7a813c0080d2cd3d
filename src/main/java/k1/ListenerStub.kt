package k1

/**
 * Told of resolved config values.
 */
interface ListenerStub
