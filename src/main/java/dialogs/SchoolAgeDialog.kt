/*
 * Supplies the schoolAge builder for BaseDialogBuilder, which makes a plain Dialog in the
 * PolicyDialog style showing one layout; the bundle is not read and no buttons are wired.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum

/**
 * A notice of mainland China builds (layout ew_policy_dialog_school_age), closed with Back.
 */
class SchoolAgeDialog {
    class Builder(context: Context) : BaseDialogBuilder(context, DialogEnum.schoolAge) {
        override fun buildDialog(bundle: Bundle): Dialog =
            Dialog(context, R.style.PolicyDialog).apply { setContentView(R.layout.ew_policy_dialog_school_age) }
    }
}
