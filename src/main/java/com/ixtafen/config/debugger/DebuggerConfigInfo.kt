/*
 * A debugger list row for one config key and its resolved value. A click opens a dialog with the
 * key, the value, a source label and any registered title and description, then copies the value
 * to the clipboard. A long press lets the user edit the value, but only while the debugger's
 * boolean switch is on. An edit is stored under config_ plus the key in the debugger pool, where
 * DataManager.findOverride picks it up as FORCE_DEBUG.
 */
package com.ixtafen.config.debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ixtafen.analytics.config.R
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.debugger.item.RecyclerItem
import p1.ConfigValue

class DebuggerConfigInfo(
  val key: String,
  var value: ConfigValue,
): RecyclerItem(null), View.OnClickListener {

  init {
    onLongClick = { view ->
      val context = view.context
      val enableInfo = Debugger.getBoolInfo()
      if (enableInfo?.value == true) {
        val editText = LayoutInflater.from(context)
          .inflate(R.layout.debugger_conifg_edit_dialog, null) as EditText
        editText.setText(value.asString())
        // Captured before the dialog opens, so confirming an unchanged value writes nothing to the
        // pool.
        val oldStr = value.asString()
        AlertDialog.Builder(context)
          .setTitle("修改在线参数值-重启后生效")
          .setView(editText)
          .setNegativeButton("取消", null)
          .setPositiveButton("修改"){ d, _ ->
            val newStr = editText.text.toString().trim()
            // Only a changed, trimmed value is written. Clearing the field writes an empty string,
            // which findOverride treats as blank and ignores.
            if (newStr != oldStr) {
              DebuggerDataManager.POOL.putString("config_" + key, newStr)
            }
          }.show()
      } else {
        AlertDialog.Builder(context)
          .setMessage("需先开启\"修改在线参数\"方可修改")
          .show()
      }
    }
  }

  /**
   * Accepts either a raw key string or another row, so lookups by key and comparisons between rows
   * both match on the key alone.
   */
  override fun matchesKey(key: Any?): Boolean {
    return when (key) {
      is String -> this.key == key
      is DebuggerConfigInfo -> this.key == key.key
      else -> false
    }
  }

  override fun onClick(v: View?) {
    // Reacts only when the view's tag is this row, so a view bound to a different row does
    // nothing.
    if (v == null || v.tag != this) {
      return
    }
    val builder = AlertDialog.Builder(v.context)

    val msgSB = StringBuilder()
    msgSB.append("key：\t").append(key).append('\n')
    msgSB.append("值：\t").append(value.asString()).append('\n')
    msgSB.append("值来源：\t").append(
      when (value.source) {
        ValueSource.STATIC -> "应用内默认值"
        ValueSource.LOCAL_CONFIG -> "本地配置值"
        ValueSource.LOCAL_SAVED -> "上次使用值"
        ValueSource.REMOTE -> "服务器返回值"
        ValueSource.STATIC_FOR_USE -> "应用内默认使用值"
        ValueSource.CONDITION -> "服务器条件匹配"
        ValueSource.FORCE_APP -> "应用内限定值"
        ValueSource.FORCE_REMOTE -> "服务器限定值"
        ValueSource.FORCE_ADB -> "ADB限定值"
        ValueSource.FORCE_DEBUG -> "调试限定值"
      }
    ).append('\n')

    // A key with no registered info gets a dialog without a title and without the 说明 line.
    Debugger.getInfoMap()[key]?.let { desc ->
      builder.setTitle(desc.title)
      if (desc.description != null) {
        msgSB.append("说明：\t").append(desc.description).append('\n')
      }
    }

    msgSB.append("(值已复制到粘贴板)")
    builder.setMessage(msgSB.toString())
      .show()

    val clipboard = v.context
      .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(null, value.toString()))
  }
}
