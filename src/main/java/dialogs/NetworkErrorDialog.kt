/*
 * Supplies the networkError builder for BaseDialogBuilder, which makes a Dialog in the
 * PolicyDialog style showing one layout whose confirm view closes it.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum

/**
 * Tells the user that there is no network (EwPolicySDK.newPolicyDialogBuilder), closed with OK.
 */
class NetworkErrorDialog {
    class Builder(context: Context) : BaseDialogBuilder(context, DialogEnum.networkError) {
        override fun buildDialog(bundle: Bundle): Dialog =
            Dialog(context, R.style.PolicyDialog).apply {
                setContentView(R.layout.ew_policy_dialog_network_error)
                findViewById<View>(R.id.ew_policy_confirm).setOnClickListener {
                    // Closes through the hosting fragment when one is set; with no fragment the
                    // Dialog dismisses itself.
                    fragment?.dismissSafely() ?: dismiss()
                }
            }
    }
}
