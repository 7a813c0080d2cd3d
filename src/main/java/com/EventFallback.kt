/*
 * Logs a warning under the tag EventFallback; nothing else is done with the event.
 */
package com

import android.util.Log

/**
 * Takes an Umeng event that came without parameters, which Umeng cannot send.
 */
object EventFallback {
    fun onEmptyEvent() {
        Log.w("EventFallback", "event without parameters not sent to Umeng")
    }
}
