/*
 * Sends status changes to registered StatusListener instances, then reports each change as a
 * paramChange action to ActionListener instances. As a single object, its listener sets are shared
 * by every caller.
 */
package com.ixtafen.status

import b3.ActionListener
import observer.ListenerSet
import b3.StatusListener
import com.ixtafen.status.imp.StatusPool

object EwTriggerSDK {

    /**
     * 动作监听
     */
    private val actionListeners = ListenerSet<ActionListener>()
    private fun innerDoAction(action: String, params: Map<String, Any>) {
        actionListeners.notifyListeners {
            onAction(action, params)
        }
    }

    /**
     * 注册Status监听，用来监听所有变化
     */
    val statusListeners = ListenerSet<StatusListener>()

    private val objectListeners = ListenerSet<Any>()

    /**
     * Status listeners run before the paramChange action, and a null oldValue is left out of the
     * map rather than stored.
     */
    fun triggerStatusChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool) {
        statusListeners.notifyListeners {
            onStatusChanged(key, newValue, oldValue, statusPool)
        }
        //参数变化时发出paramChange动作
        val map = HashMap<String, Any>()
        map["paramKey"] = key
        map["paramValue"] = newValue
        if (oldValue != null) {
            map["paramOldValue"] = oldValue
        }
        innerDoAction("paramChange", map)
    }
}
