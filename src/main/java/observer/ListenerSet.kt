/*
 * Keeps listeners in a copy-on-write list, so adding, removing and notifying may happen on
 * different threads without locks.
 */
package observer

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A thread-safe set of listeners of one type. notifyListeners runs the block on each listener in
 * the order they were added; a listener added twice is kept once.
 */
class ListenerSet<T> {
    /**
     * notifyListeners walks a snapshot, so a listener added or removed during a notification takes
     * part only from the next one.
     */
    private val listeners = CopyOnWriteArrayList<T>()

    fun add(listener: T) {
        listeners.addIfAbsent(listener)
    }

    fun remove(listener: T) {
        listeners.remove(listener)
    }

    fun notifyListeners(block: T.() -> Unit) {
        listeners.forEach { it.block() }
    }
}
