/*
 * Opens a dialog with an inflated text field. On the positive button, the trimmed input is added
 * to DebuggerEvent's tracked parameter names and the config is saved.
 */
package com.ixtafen.event.debugger

import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ixtafen.analytics.event.R

object DebuggerTrackParamInput: (Context)-> Unit {
    override fun invoke(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.debugger_conifg_edit_dialog, null)
        // The layout's root view must be an EditText, or this cast throws.
        val editText = view as EditText
        AlertDialog.Builder(context)
                .setTitle("输入需要追踪的参数")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("追踪") { _, _ -> saveParam(editText) }
                .show()
    }

    private fun saveParam(edit: EditText) {
        val param = edit.text.toString().trim()
        // Blank input is ignored, so nothing is added and no config is saved.
        if (param.isNotBlank()) {
            DebuggerEvent.paramNames.add(param)
            DebuggerEvent.saveConfig(true)
        }
    }
}
