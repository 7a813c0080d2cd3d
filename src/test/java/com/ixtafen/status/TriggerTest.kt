/*
 * Checks that StatusPool's typed setters notify the listeners in EwTriggerSDK.statusListeners only
 * when a value actually changes. Each call passes the old value (null when unset) and the new one,
 * and the typed getter reads the stored value back.
 */
package com.ixtafen.status

import b3.StatusListener
import com.ixtafen.status.imp.StatusPool
import org.junit.Assert.assertEquals
import org.junit.Test

class TriggerTest {
    /**
     * Only storage is supplied here, as a map, so the typed setters, getters and change checks
     * under test are StatusPool's own.
     */
    private class MapPool : StatusPool() {
        val values = HashMap<String, Any?>()
        override fun getValue(key: String): Any? = values[key]
        override fun <T> saveValue(key: String, value: T) {
            values[key] = value
        }
    }

    @Test
    fun changedStatusReachesListenersOnce() {
        val heard = mutableListOf<String>()
        val listener = object : StatusListener {
            override fun onStatusChanged(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool) {
                heard.add("$key:$oldValue>$newValue")
            }
        }
        // The listener list is shared by the whole process, and the finally block takes this
        // listener out so it never hears another test's changes.
        EwTriggerSDK.statusListeners.add(listener)
        try {
            val pool = MapPool()
            pool.setInt("level", 1)
            pool.setInt("level", 1)
            pool.setInt("level", 2)
            assertEquals(listOf("level:null>1", "level:1>2"), heard)
            assertEquals(2, pool.getInt("level"))
        } finally {
            EwTriggerSDK.statusListeners.remove(listener)
        }
    }
}
