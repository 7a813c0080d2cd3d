/*
 * Holds one DialogType per policy-related dialog as process-wide singletons, each pairing a
 * fragment tag with a builder factory and a holder array size; the getters return the same
 * instances on every call.
 */
package com.ixtafen.policy.dialog.fragment

import com.ixtafen.policy.dialog.AuthExitConfirmDialog
import com.ixtafen.policy.dialog.PolicyContentDialog
import com.ixtafen.policy.dialog.PrivacyPolicyExitDialog
import com.ixtafen.policy.dialog.PrivatePolicyDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment.DialogType
import dialogs.HealthTipsDialog
import dialogs.NetworkErrorDialog
import dialogs.SchoolAgeDialog

internal object DialogEnum {
    private val SCHOOL_AGE = DialogType("SchoolAgeDialog", 4) { SchoolAgeDialog.Builder(it) }
    private val POLICY_CONTENT = DialogType("PolicyContentDialog", 4) { PolicyContentDialog.PolicyContentBuilder(it) }
    /**
     * With dismissOnClose false, the holder's args are kept after dismissal instead of being
     * cleared.
     */
    private val PRIVATE_POLICY = DialogType("PrivatePolicyDialog", 4) { PrivatePolicyDialog.Builder(it) }.apply { dismissOnClose = false }
    /**
     * This dialog takes over the privacy-policy dialog's holder, so both share one args array and
     * one fragment reference and its own zero-length array is dropped; listeners saved by either
     * dialog land in the same slots.
     */
    private val EXIT_CONFIRM_POLICY = DialogType("ExitConfirmPolicyDialog", 0) { PrivacyPolicyExitDialog.PrivacyPolicyBuilder(it) }.apply {
        holder = PRIVATE_POLICY.holder
        dismissOnClose = false
    }
    private val REAL_NAME_AUTH = DialogType("RealNameAuthDialog", 5) { RealNameAuthDialog.Builder(it) }.apply { dismissOnClose = false }
    /**
     * Shares the real-name dialog's holder in the same way the policy exit dialog shares the
     * privacy-policy holder.
     */
    private val EXIT_CONFIRM = DialogType("ExitConfirmDialog", 0) { AuthExitConfirmDialog.AuthExitBuilder(it) }.apply {
        holder = REAL_NAME_AUTH.holder
        dismissOnClose = false
    }
    private val NETWORK_ERROR = DialogType("NetworkErrorDialog", 4) { NetworkErrorDialog.Builder(it) }
    private val HEALTH_TIPS = DialogType("HealthTipsDialog", 4) { HealthTipsDialog.Builder(it) }

    val schoolAge get() = SCHOOL_AGE
    val policyContent get() = POLICY_CONTENT
    val privatePolicy get() = PRIVATE_POLICY
    val exitConfirmPolicy get() = EXIT_CONFIRM_POLICY
    val realNameAuth get() = REAL_NAME_AUTH
    val exitConfirm get() = EXIT_CONFIRM
    val networkError get() = NETWORK_ERROR
    val healthTips get() = HEALTH_TIPS
}
