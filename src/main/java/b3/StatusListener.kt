/*
 * Receives the key, the new value, the old value (null if there was none) and the pool that
 * changed.
 */
package b3

import com.ixtafen.status.imp.StatusPool

/**
 * Told of each status value that changes in a StatusPool, before the new value is saved.
 */
interface StatusListener {
    fun onStatusChanged(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool)
}
