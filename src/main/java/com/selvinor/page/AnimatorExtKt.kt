/*
 * Extension that installs an animator listener which only runs the given function when the
 * animation ends, and returns the same animator so calls can be chained.
 */
package com.selvinor.page

import android.animation.Animator
import android.view.ViewPropertyAnimator

fun ViewPropertyAnimator.setOnEndAction(function: () -> Unit): ViewPropertyAnimator {
  setListener(object : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {
    }

    // This replaces any listener set before it.
    override fun onAnimationEnd(animation: Animator?) {
      function.invoke()
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
  })
  return this
}
