/*
 * Handles a tap on a policy link in one of two ways, chosen by the isGp flag given at
 * construction.
 */
package com.ixtafen.policy.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.style.URLSpan
import android.view.View
import com.ixtafen.policy.dialog.PolicyContentDialog

/**
 * A link of the privacy dialog. Google Play texts link to the app's own ew://<package>/private or
 * /terms pages; the other texts name "private" or "terms", shown in the policy content dialog.
 * A link that nothing opens is ignored.
 */
class SafeURLSpan(url: String, private val isGp: Boolean) : URLSpan(url) {
    override fun onClick(widget: View) {
        val context = widget.context
        if (!isGp) {
            // Any URL containing "private" opens content type 1; every other URL, "terms"
            // included, opens type 2.
            PolicyContentDialog.PolicyContentBuilder(context).setContentType(if (url.contains("private")) 1 else 2).show()
            return
        }
        try {
            // setPackage limits the VIEW intent to this app's own activities; when none of them
            // handles the URI, the exception is caught and the tap does nothing.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.packageName))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
