/*
 * Debug-only logging gate that writes at info level under a fixed tag, with the message name in
 * brackets.
 */
package com.selvinor.page

import android.util.Log

object PageLogger {

  private var debugEnabled = false

  fun setDebugEnabled(debugEnabled: Boolean) {
    this.debugEnabled = debugEnabled
  }

  /**
   * The message lambda is only invoked when debug is enabled, so building the message costs
   * nothing otherwise.
   */
  fun log(name: String, log: () -> String) {
    if (debugEnabled) Log.i("PageActivityLog", "【$name】${log.invoke()}")
  }
}
