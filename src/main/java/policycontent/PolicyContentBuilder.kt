/*
 * Builds the HTML of the policy page shown to the user. The setters only store choices and return
 * the builder for chaining. build reads all of them at once, picks one of four raw pages by region
 * and content type, fills in the publisher's name and e-mail, and wraps the text in a page that
 * uses the two stored colours. Nothing is cached, so calling build again after more setters gives
 * a new page.
 */
package policycontent

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import com.ixtafen.policy.EwPolicySDK.PolicyAccount
import com.ixtafen.policy.R

/**
 * Builds the HTML page of the privacy policy (content type 1) or the terms of service (2) from the
 * raw pages ew_policy_{cn|gp}_{policy|terms}, with the publisher's name (and e-mail) filled in.
 * The Chinese pages are used for MAINLAND_CHINA, or for a custom account marked as Chinese.
 */
class PolicyContentBuilder(private val context: Context) {
    /**
     * The colour is RGB with no alpha byte; build keeps only the low 24 bits of both colours
     * anyway.
     */
    private var foreColor = 0x3D3D3D
    private var bgColor = Color.WHITE
    /**
     * 1 picks the policy page; every other value picks the terms page.
     */
    private var contentType = 1
    private var account = PolicyAccount.GP_IXTAFEN
    /**
     * Null means no custom account was set, and then account decides both the language and the
     * name.
     */
    private var customName: String? = null
    private var customEmail = ""
    private var customIsCN = false

    fun setForeColor(color: Int) = apply { foreColor = color }

    fun setBgColor(color: Int) = apply { bgColor = color }

    fun setContentType(type: Int) = apply { contentType = type }

    fun setAccount(account: PolicyAccount) = apply { this.account = account }

    /** A custom publisher replaces the account's name. */
    fun setCustomAccount(name: String, email: String, isCN: Boolean) = apply {
        customName = name
        customEmail = email
        customIsCN = isCN
    }

    fun build(): String {
        // A custom account's own flag wins over account. For example, a custom publisher marked
        // Chinese still gets the Chinese page while account is GP_IXTAFEN.
        val isCN = if (customName != null) customIsCN else account == PolicyAccount.MAINLAND_CHINA
        val page = when {
            isCN && contentType == 1 -> R.raw.ew_policy_cn_policy
            isCN -> R.raw.ew_policy_cn_terms
            contentType == 1 -> R.raw.ew_policy_gp_policy
            else -> R.raw.ew_policy_gp_terms
        }
        // Every {name} and {email} is replaced, and {email} becomes empty without a custom
        // account. htmlEncode makes characters such as & and < show as text.
        val text = context.resources.openRawResource(page).bufferedReader().use { it.readText() }
            .replace("{name}", TextUtils.htmlEncode(customName ?: account.displayName))
            .replace("{email}", TextUtils.htmlEncode(customEmail))
        // Masking drops the alpha byte, so Color.WHITE (-1) prints as FFFFFF and not FFFFFFFF. The
        // page text goes in as a %s argument, so a % inside it is not read as a format code.
        return "<html><head><meta charset=\"utf-8\"></head><body style=\"color:#%06X;background-color:#%06X\">%s</body></html>"
            .format(foreColor and 0xFFFFFF, bgColor and 0xFFFFFF, text)
    }
}
