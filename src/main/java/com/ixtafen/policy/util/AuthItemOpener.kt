/*
 * Builds and shows the SDK's real-name authentication dialog for the current user id, using a
 * fixed id when none is returned.
 */
package com.ixtafen.policy.util

import android.content.Context
import com.ixtafen.policy.EwPolicySDK
import identity.EwyhUtil

private fun openRealNameAuth(it: Context) {
    EwPolicySDK.newRealNameAuthBuilder(it)
        .setUserId(EwyhUtil.instance.userId(it) ?: "47fhhgva4dlletm2rgkx00xo")
        .create()
        .show()
}
