/*
 * Resolves a key by taking the first available of a debug override, a non-blank stored value, or a
 * STATIC entry holding the given default. The value is then passed to overrideSource with
 * FORCE_APP while locked is set. After that it is logged with a source label, saved back to the
 * store and recorded for the debugger. So every lookup, even one that ends at the default, writes
 * to the store and the debugger.
 */
package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK
import l1.LogRegistry
import p1.ConfigValue
import p1.ForcedValue
import com.ixtafen.config.debugger.Debugger

class DefaultDataManager(sid: Int) : DataManager(sid) {

  override fun resolveValue(key: String, defaultValue: String?): ConfigValue {
    var value = DataManager.findOverride(key)
    if (value == null) {
      // A stored value whose string form is blank counts as missing and falls through to the
      // default.
      value = store.load(key)?.takeIf { it.asString().isNotBlank() }
      if (value == null) {
        value = ForcedValue(EwConfigSDK.ValueSource.STATIC, defaultValue)
      }
    }
    value.locked = true
    value.overrideSource(EwConfigSDK.ValueSource.FORCE_APP)
    EwConfigSDK.getReporterStub()
    EwConfigSDK.getListenerStub()
    value.locked = false
    LogRegistry.current()
      ?.log("$key=${value.asString()}"
        , when(value.source){
          EwConfigSDK.ValueSource.STATIC -> "来源(Def):默认值"
          EwConfigSDK.ValueSource.STATIC_FOR_USE -> "来源(Def):默认使用值"
          EwConfigSDK.ValueSource.LOCAL_CONFIG -> "来源(Def):本地配置"
          EwConfigSDK.ValueSource.LOCAL_SAVED -> "来源(Def):本地记录"
          EwConfigSDK.ValueSource.REMOTE -> "来源(Def):服务器(${store.name})"
          EwConfigSDK.ValueSource.CONDITION -> "来源(Def):服务器条件匹配(${store.name})"
          EwConfigSDK.ValueSource.FORCE_ADB -> "来源(Def):adb命令设置"
          EwConfigSDK.ValueSource.FORCE_APP -> "来源(Def):应用限制"
          EwConfigSDK.ValueSource.FORCE_REMOTE -> "来源(Def):服务器限制(${store.name})"
          EwConfigSDK.ValueSource.FORCE_DEBUG -> "来源(Def):控制台限制"
        }
      )
    // Runs for whichever branch produced the value, including debug overrides and the STATIC
    // default.
    store.save(key, value, true)
    Debugger.record(key, value)
    return value
  }

}
