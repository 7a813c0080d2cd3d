package m1

/**
 * A cache of decoded config values.
 */
class ValueCache<T>
