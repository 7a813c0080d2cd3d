package registry

/**
 * Creates the handler of a pool entry.
 */
interface StateCreator<K, V>
