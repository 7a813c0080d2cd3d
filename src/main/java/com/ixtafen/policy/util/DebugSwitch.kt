/*
 * Both getters always return null, so no debug override ever applies.
 */
package com.ixtafen.policy.util

/**
 * Debug overrides of the user's age; this app sets none.
 */
object DebugSwitch {
    fun getDebugBirthday(): Long? = null

    fun loadAge(): Age? = null

    class Age(val value: Int)
}
