/*
 * On click, shows a dialog with the adb command that turns on default event tracking and copies
 * that command to the clipboard as plain text.
 */
package com.ixtafen.event.debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog

object DebuggerCopyCommandClick: (View) -> Unit {
    override fun invoke(view: View) {
        val cmdText = "adb shell setprop debug.gproperty.debugger.track_event true"
        AlertDialog.Builder(view.context)
                .setMessage("可以通过运行\"$cmdText\"开启默认追踪\n(已复制)")
                .show()
        val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label is null, so only the command text goes to the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, cmdText))
    }
}
