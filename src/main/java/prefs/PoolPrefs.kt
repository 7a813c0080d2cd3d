/*
 * Reads and writes ints and longs in the state pool's store, which is opened from StatePool's
 * Application on every call.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.pool.StatePool

/**
 * The state pool's own store; reads give 0 until StatePool holds the Application.
 */
private fun store(): SharedPreferences? =
    StatePool.application?.getSharedPreferences("ew_state_pool", Context.MODE_PRIVATE)

/**
 * 0 covers both a missing key and a missing Application.
 */
fun getInt(key: String): Int = store()?.getInt(key, 0) ?: 0

/**
 * The write is dropped while no Application is held; otherwise apply saves it in the background.
 */
fun putInt(key: String, value: Int) {
    store()?.edit()?.putInt(key, value)?.apply()
}

fun getLong(key: String): Long = store()?.getLong(key, 0L) ?: 0L

fun putLong(key: String, value: Long) {
    store()?.edit()?.putLong(key, value)?.apply()
}
