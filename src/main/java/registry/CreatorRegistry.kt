/*
 * Keeps a list of factory functions and asks them in turn for the handler of a key.
 */
package registry

import java.util.concurrent.CopyOnWriteArrayList
import state.StateValue

/**
 * Creators of pool handlers, asked in the order registered; the first non-null handler wins.
 */
class CreatorRegistry<K, V> {
    /**
     * The list is copy-on-write, so register may run during create; a creator added then is asked
     * only from the next call.
     */
    private val creators = CopyOnWriteArrayList<(K) -> StateValue<K, V>?>()

    fun register(creator: (K) -> StateValue<K, V>?) {
        creators.add(creator)
    }

    fun create(key: K): StateValue<K, V>? {
        for (creator in creators) {
            creator(key)?.let { return it }
        }
        // No creators, or only null answers, give null.
        return null
    }
}
