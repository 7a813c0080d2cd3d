/*
 * Ties a highlight view's visibility to an animator's lifetime: the view appears as the blink
 * starts and disappears once it ends.
 */
package com.ixtafen.policy.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Shows the checkbox highlight while its blink runs and hides it again when the blink ends or is
 * cancelled.
 */
internal class CheckBackgroundAnimatorListener(private val background: View) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        background.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        // INVISIBLE keeps the view's layout space, so hiding the highlight does not shift the
        // views around it.
        background.visibility = View.INVISIBLE
    }
}
