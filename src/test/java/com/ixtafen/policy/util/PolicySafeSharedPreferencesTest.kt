/*
 * Checks that PolicySafeSharedPreferences, wrapping a platform SharedPreferences, returns the
 * stored value when a key holds the asked type, and the caller's default when the key is absent or
 * holds another type.
 */
package com.ixtafen.policy.util

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PolicySafeSharedPreferencesTest {

    @Test
    fun typedReadsFallBackOnMissingOrMismatchedValues() {
        val raw = RuntimeEnvironment.getApplication().getSharedPreferences("t", Context.MODE_PRIVATE)
        raw.edit().putString("age", "twelve").putInt("count", 3).commit()
        val prefs = PolicySafeSharedPreferences(raw)
        // "age" holds a String, so the Int read gives the default 7 instead of the
        // ClassCastException that a bare SharedPreferences.getInt throws.
        assertEquals(7, prefs.getInt("age", 7))
        assertEquals(3, prefs.getInt("count", 0))
        assertEquals("none", prefs.getString("missing", "none"))
    }
}
