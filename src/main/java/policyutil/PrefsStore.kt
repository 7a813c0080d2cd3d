/*
 * Opens the "policy_state" preferences through PolicySafeSharedPreferences on every read, so
 * nothing is held between calls.
 */
package policyutil

import android.content.Context
import com.ixtafen.policy.util.PolicySafeSharedPreferences

/**
 * Reads of the policy store ("policy_state") that fall back to the default instead of throwing.
 */
object PrefsStore {
    private fun open(ctx: Context) =
        PolicySafeSharedPreferences(ctx.getSharedPreferences("policy_state", Context.MODE_PRIVATE))

    /**
     * def comes back when the key is missing or its value can't be read.
     */
    fun getLong(ctx: Context, key: String, def: Long): Long = open(ctx).getLong(key, def)

    fun getInt(ctx: Context, key: String, def: Int): Int = open(ctx).getInt(key, def)
}
