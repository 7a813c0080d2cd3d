/*
 * Decides whether a logged event or user property should pop up a toast. It checks against
 * parameter names kept as newline-separated text under "track_params" in the "ew_debugger" store.
 */
package com.ixtafen.event.debugger

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import o1.SystemProperties
import storage.PreferenceStore

/**
 * Event tracking of the debugger: an event or property that holds a tracked parameter name (all of
 * them once "debug.gproperty.debugger.track_event" is set) pops up a reminder when it is logged.
 */
object DebuggerEvent {
    private const val STORE = "ew_debugger"
    /**
     * Read once, when the object is first used, so a later change to the system property needs a
     * restart.
     */
    private val trackAll = SystemProperties.getBoolean("debug.gproperty.debugger.track_event")

    val paramNames: MutableCollection<String> by lazy {
        // Loaded on first access. Empty lines are dropped and the set removes duplicates, so the
        // stored lines a, blank, a give the single name a.
        PreferenceStore.read("track_params", STORE)?.split('\n')?.filter { it.isNotEmpty() }
            ?.toMutableSet() ?: mutableSetOf()
    }

    /** Keeps the tracked names; now false writes them when the app is idle. */
    fun saveConfig(now: Boolean) {
        // The names are joined now, so edits made after this call do not reach a deferred write.
        val names = paramNames.joinToString("\n")
        if (now) {
            PreferenceStore.write("track_params", names, STORE)
        } else {
            Handler(Looper.getMainLooper()).post { PreferenceStore.write("track_params", names, STORE) }
        }
    }

    fun trackEvent(context: Context, event: String, params: Map<String, Any>) {
        // An event matches when any one of its parameter keys is tracked.
        if (trackAll || params.keys.any { it in paramNames }) {
            remind(context, "$event $params")
        }
    }

    fun trackProperty(context: Context, name: String, value: String) {
        if (trackAll || name in paramNames) {
            remind(context, "$name=$value")
        }
    }

    private fun remind(context: Context, text: String) {
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
    }
}
