/*
 * Debug dialog that reads one key either straight from Firebase Remote Config or through
 * EwConfigSDK, and shows the source label and string value in a short toast. The Firebase button
 * skips this SDK's override, store and default chain. Comparing the two results shows whether the
 * Firebase value differs from what the app resolves.
 */
package com.ixtafen.config.debugger

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.debugger.DebuggerHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object RemoteValueDialog: (Context) -> Unit {

  private fun queryFirebase(editText: EditText, context: Context, di: DialogInterface, i: Int) {
    val key = editText.text.toString().trim()
    if (key.isNotBlank()) {
      // Firebase's own lookup; its source codes separate static, in-app default and remote, and
      // any other code is labeled unknown.
      val value = FirebaseRemoteConfig.getInstance().getValue(key)
      val type = when (value.source) {
        FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> "系统默认值"
        FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> "应用内默认值"
        FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> "服务器返回值"
        else -> "未知"
      }
      Toast.makeText(context, "$type --> ${value.asString()}", Toast.LENGTH_SHORT).show()
    } else {
      Toast.makeText(context, "无效key", Toast.LENGTH_SHORT).show()
    }
  }

  private fun queryConfig(editText: EditText, context: Context, di: DialogInterface, i: Int) {
    val key = editText.text.toString().trim()
    if (key.isNotBlank()) {
      // Goes through the current source like any app read, so this query also logs, saves and
      // records the value. A key with nothing stored and no override shows as STATIC.
      val value = EwConfigSDK.getConfigValue(key)
      val type = when (value.source) {
        ValueSource.STATIC -> "应用内默认值"
        ValueSource.STATIC_FOR_USE -> "应用内默认使用值"
        ValueSource.LOCAL_CONFIG -> "本地配置值"
        ValueSource.LOCAL_SAVED -> "上次使用值"
        ValueSource.REMOTE -> "服务器返回值"
        ValueSource.CONDITION -> "服务器条件匹配"
        ValueSource.FORCE_APP -> "应用内限定值"
        ValueSource.FORCE_REMOTE -> "服务器限定值"
        ValueSource.FORCE_ADB -> "ADB限定值"
        ValueSource.FORCE_DEBUG -> "调试限定值"
      }
      Toast.makeText(context, "$type --> ${value.asString()}", Toast.LENGTH_SHORT).show()
    } else {
      Toast.makeText(context, "无效key", Toast.LENGTH_SHORT).show()
    }
  }

  override fun invoke(context: Context) {
    showDialog(context)
  }

  /**
   * Both buttons close the dialog after running their query, as AlertDialog buttons do by default,
   * so each new query needs the dialog opened again.
   */
  fun showDialog(context: Context) {
    val editText = DebuggerHelper.getEditText(context)

    AlertDialog.Builder(context)
      .setTitle("输入需要获取的参数key")
      .setView(editText)
      .setNegativeButton("firebase直取") { d, i -> queryFirebase(editText, context, d, i) }
      .setPositiveButton("获取") { d, i -> queryConfig(editText, context, d, i) }
      .show()
  }
}
