/*
 * Records the process's foreground state in StatePool. On resume it stores the current time under
 * "resumeTime" and sets "foreground" to true. On pause it first commits use time and session time,
 * then resets "resumeTime" and clears "foreground". Other events are ignored.
 */
package com.ixtafen.pool

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import state.SessionTimeValue
import state.UseTimeValue

internal class BindApplicationObserver : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when {
            event === Lifecycle.Event.ON_RESUME -> {
                StatePool.set("resumeTime", System.currentTimeMillis())
                StatePool.set("foreground", true)
            }
            event === Lifecycle.Event.ON_PAUSE -> {
                UseTimeValue.commit()
                SessionTimeValue.commit()
                StatePool.set("resumeTime", System.currentTimeMillis())
                StatePool.set("foreground", false)
            }
        }
    }
}
