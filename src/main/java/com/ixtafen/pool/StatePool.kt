package com.ixtafen.pool

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner

import java.lang.ref.WeakReference

import prefs.getInt
import prefs.putInt
import state.FunctionStateValue
import state.SessionTimeValue
import state.StateValue
import state.UseTimeValue
import util.DayUtil

/**
 * Only "sessionTime", "useTime" and "useDays" get dedicated handlers here; every other key falls
 * back to the base pool's handler.
 */
object StatePool : TStatePool<String, Any?>() {

    private val intStates = TStatePool<Int, Any?>()
    private val longStates = TStatePool<Long, Any?>()

    /**
     * Held weakly so the pool never keeps the Application alive; application is null until a
     * reference is set or once it is collected.
     */
    private var applicationRef: WeakReference<Application>? = null

    @JvmStatic
    val application: Application?
        get() = applicationRef?.get()

    /**
     * Called once at start by StatePoolInitializer, on the main thread: holds the Application,
     * records "first_date" on the first run and feeds the foreground state from the process
     * lifecycle.
     */
    internal fun bind(app: Application) {
        applicationRef = WeakReference(app)
        if (getInt("first_date") == 0) {
            putInt("first_date", DayUtil.currentDay(app))
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(BindApplicationObserver())
    }

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        // defValue is stored only when the entry is first created; a later null read still returns
        // defValue.
        return getEntryWithDefault(key, defValue).getBoolean() ?: defValue
    }

    @JvmStatic
    fun getLong(key: String, defValue: Long = 0): Long {
        return getEntryWithDefault(key, defValue).getLong() ?: defValue
    }

    override fun createStateValue(key: String): StateValue<String, Any?> {
        return when (key) {
            "sessionTime" -> SessionTimeValue
            "useTime" -> UseTimeValue
            "useDays" -> FunctionStateValue {
                // Null when no Application is held or first_date is 0; first_date 100 and today
                // 104 gives 5.
                application?.let { app ->
                    val today = DayUtil.currentDay(app)
                    val firstDate = getInt("first_date")
                    // Days counted from the first recorded date, the first day being 1
                    if (firstDate != 0) today - firstDate + 1 else null
                }
            }
            else -> super.createStateValue(key)
        }
    }

}
