/*
 * Shows a one-line hint dialog when the given view is clicked.
 */
package com.ixtafen.event.debugger

import android.view.View
import androidx.appcompat.app.AlertDialog

object DebuggerTrackEventTip: (View) -> Unit {
    override fun invoke(view: View) {
        AlertDialog.Builder(view.context)
                .setMessage("点击输入参数，即可在触发时弹出提醒")
                .show()
    }
}
