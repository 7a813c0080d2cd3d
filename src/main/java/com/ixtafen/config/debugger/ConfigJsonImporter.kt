/*
 * Lets a tester paste a JSON object into a dialog. Each top-level entry is written to the debugger
 * pool under config_ plus its key, where DataManager.findOverride reads it as a FORCE_DEBUG value.
 */
package com.ixtafen.config.debugger

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.DebuggerHelper
import org.json.JSONException
import org.json.JSONObject

object ConfigJsonImporter: (Context)->Unit {

  private fun importJson(editText: EditText, di: DialogInterface, i: Int){
    val str = editText.text.toString().trim()
    if (str.isNotBlank()) {
      // Text that does not parse as a JSON object ends the import before anything is written.
      val json = try { JSONObject(str) } catch (e: JSONException) { return }
      val keys = json.keys()
      while (keys.hasNext()){
        val key = keys.next()
        val value = json.opt(key) ?: continue
        // Every value goes through toString, so numbers become plain strings and nested objects
        // keep their JSON text.
        DebuggerDataManager.POOL.putString("config_" + key, value.toString())
        // Turns on the same flag that DebuggerConfigInfo checks before allowing edits, so an
        // import also unlocks long-press editing.
        Debugger.getBoolInfo()?.value = true
      }
    }
  }

  override fun invoke(context: Context) {
    val editText = DebuggerHelper.getEditText(context)
    AlertDialog.Builder(context)
      .setTitle("输入配置的json")
      .setView(editText)
      .setNegativeButton("取消", null)
      .setPositiveButton("配置"){ di, i ->
        importJson(editText, di, i)
      }
      .show()
  }


}
