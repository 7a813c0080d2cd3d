package registry

/**
 * Told when a pool entry changes.
 */
interface StateListener<K, V>
