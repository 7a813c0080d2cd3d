/*
 * Supplies input views for the debugger's dialogs; each call creates a new EditText.
 */
package com.ixtafen.debugger

import android.content.Context
import android.widget.EditText

object DebuggerHelper {
    /** An empty text field for the debugger's input dialogs. */
    fun getEditText(context: Context): EditText = EditText(context)
}
