/*
 * Requests a review flow from Play and launches it on the same activity, but only if that request
 * succeeds.
 */
package com.ixtafen.dialog.rate

import androidx.fragment.app.FragmentActivity
import com.google.android.play.core.review.ReviewManagerFactory
import com.ixtafen.lib.log.IxtafenLog

/** The rate dialog's in-app review (Play's review flow). */
object InAppReview {
    fun requestReview(activity: FragmentActivity) {
        val manager = ReviewManagerFactory.create(activity)
        // The callback runs later; a failed request is only logged, and nothing reports back to
        // the caller.
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(activity, request.result)
            } else {
                IxtafenLog.e("in-app review unavailable", request.exception)
            }
        }
    }
}
