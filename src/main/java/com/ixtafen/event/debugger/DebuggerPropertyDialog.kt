/*
 * Shows a dialog with the given title and a two-line message giving the time and the value.
 */
package com.ixtafen.event.debugger

import android.content.Context
import androidx.appcompat.app.AlertDialog

class DebuggerPropertyDialog(private val time: String, private val value: String, private val title: String): (Context) -> Unit {
    override fun invoke(context: Context) {
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage("时间--$time\n值--$value")
                .show()
    }
}
