/*
 * Shows a star-rating prompt that animates a hand across the stars until the user touches them,
 * then routes the chosen rating. Ratings at or below the threshold open a feedback screen, using
 * the secret variant only when both app id and secret are set. Higher ratings go to an in-app
 * review the first time and to the app store after that. The Builder creates the dialog and
 * applies the threshold, review choice, credentials and enabled flag through the chained setters
 * before it is shown. Each accepted rate click first reports the rating to the listener, and
 * dismiss then drops that listener.
 */
package com.ixtafen.dialog.rate

import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import util.BillingLocalStore
import feedback.EyewindFeedback
import java.util.Locale

class IxtafenRateDialog private constructor(
        private val activity: FragmentActivity
) : Dialog(activity, R.style.IxtafenRateDialog) {

    private val ratingBar: RatingBar by lazy { findViewById(R.id.ratingBar) }
    private val handImage: ImageView by lazy { findViewById(R.id.ivHand) }
    private val tipText: TextView by lazy { findViewById(R.id.tvTip) }
    private val rateButton: TextView by lazy { findViewById(R.id.btRate) }
    /**
     * Ratings at or below this value count as low: with the default 3, a rating of 3 opens
     * feedback and a rating of 4 goes to review or store.
     */
    private var threshold = 3f
    private var listener: OnRateListener? = null
    private var appId = ""
    private var appSecret = ""
    private var useInAppReview = false
    /**
     * When false, a rate click still reports to the listener but opens nothing and leaves the
     * dialog open.
     */
    private var enabled = true
    private val handler = Handler(Looper.getMainLooper())

    private fun getAppVersionName(): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    init {
        setContentView(R.layout.ixtafen_lib_rate_layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Swallows clicks on the content area
        findViewById<View>(R.id.conLayout).setOnClickListener {
        }
        findViewById<View>(R.id.ivClose).setOnClickListener {
            // Returns early when RateHelper.isFastClick() reports true, so rapid repeat taps do
            // nothing.
            if (RateHelper.isFastClick()) return@setOnClickListener
            // handAnimator is declared below this block, but it is only read inside listeners,
            // which run after construction finishes; stopping it keeps it from writing into the
            // rating bar.
            handAnimator.cancel()
            dismiss()
        }
        // Together with the empty onBackPressed, this means that within this class only the close
        // icon and the rate actions dismiss the dialog.
        setCancelable(false)

        // Whole-star steps keep progress an integer star count, which is what the threshold check
        // and the listener receive.
        ratingBar.stepSize = 1f
        ratingBar.setIsIndicator(false)
        rateButton.visibility = View.INVISIBLE
        handImage.visibility = View.INVISIBLE
        // Captured by the touch listener so that the switch from the demo animation to the rate
        // button happens exactly once.
        var touched = false
        ratingBar.setOnTouchListener { _, _ ->
            if (!touched) {
                touched = true
                tipText.visibility = View.INVISIBLE
                rateButton.visibility = View.VISIBLE
                handImage.visibility = View.INVISIBLE
                handAnimator.cancel()
            }
            // Returning false lets the RatingBar still handle the touch and update its rating.
            false
        }
        rateButton.setOnClickListener {
            if (RateHelper.isFastClick()) return@setOnClickListener
            // The Int progress is compared with a Float threshold; with threshold 3f, a progress
            // of 3 takes this low branch.
            if (ratingBar.progress <= threshold) {
                listener?.onRate(ratingBar.progress)
                if (!enabled) return@setOnClickListener
                if (appId.isNotEmpty() && appSecret.isNotEmpty()) {
                    EyewindFeedback.showWithSecret(activity, getAppVersionName(), appId, appSecret)
                } else {
                    EyewindFeedback.show(activity, getAppVersionName())
                }
                dismiss()
            } else {
                listener?.onRate(ratingBar.progress)
                if (useInAppReview) {
                    // The review classes must be present before InAppReview is called; without
                    // them the click falls back to the store.
                    if (RateHelper.isClassAvailable("com.google.android.play.core.review.ReviewManager")) {
                        if (!enabled) return@setOnClickListener
                        // Only the first high rating goes to the in-app review, later ones to the store
                        if (BillingLocalStore.getBoolean("com.ixtafen.dialog.rate.first", true)) {
                            InAppReview.requestReview(activity)
                            BillingLocalStore.putBoolean("com.ixtafen.dialog.rate.first", false)
                            // Closing is deferred 2000 ms on the main-thread handler instead of
                            // dismissing at once.
                            handler.postDelayed({
                                dismiss()
                            }, 2000)
                        } else {
                            RateHelper.openAppStore(activity)
                            dismiss()
                        }
                    } else {
                        if (!enabled) return@setOnClickListener
                        RateHelper.openAppStore(activity)
                        dismiss()
                    }
                } else {
                    if (!enabled) return@setOnClickListener
                    RateHelper.openAppStore(activity)
                    dismiss()
                }
            }
        }
    }

    // The back key does not close the dialog
    override fun onBackPressed() {
    }

    /**
     * Lets the demo animation be set up and started only on the first focus gain, so update
     * listeners are not added again on later focus changes.
     */
    private var animationPending = true
    private val handAnimator = ValueAnimator.ofFloat(1f, 7f)

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (animationPending && hasFocus) {
            animationPending = false
            val locale = Locale.getDefault()
            // In right-to-left layouts the stars run the other way, so the hand moves with a
            // negative offset.
            val isRtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
            handImage.visibility = View.VISIBLE
            handAnimator.apply {
                duration = 1200
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                addUpdateListener {
                    // The animated value runs from 1 toward 7 and is truncated, so during each
                    // 1200 ms cycle every value from 1 to 6 holds for about 200 ms.
                    ratingBar.progress = (it.animatedValue as Float).toInt()
                    if (isRtl) {
                        handImage.translationX = -(it.animatedValue as Float - 2) / 5 * ratingBar.width
                    } else {
                        // The offset is a fifth of the bar width per unit: with a width of 500 and
                        // a value of 3.5, LTR gives (3.5-1)/5*500 = 250 px and RTL gives
                        // -(3.5-2)/5*500 = -150 px.
                        handImage.translationX = (it.animatedValue as Float - 1) / 5 * ratingBar.width
                    }
                }
                start()
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the listener after dismiss means no later click can report to it.
        this.listener = null
    }

    fun setEnabled(enabled: Boolean): IxtafenRateDialog {
        this.enabled = enabled
        return this
    }

    fun setAppId(ixtafenAppId: String): IxtafenRateDialog {
        this.appId = ixtafenAppId
        return this
    }

    fun setAppSecret(ixtafenAppSecret: String): IxtafenRateDialog {
        this.appSecret = ixtafenAppSecret
        return this
    }

    fun setThreshold(threshold: Float): IxtafenRateDialog {
        this.threshold = threshold
        return this
    }

    fun setOnRateListener(listener: OnRateListener?): IxtafenRateDialog {
        this.listener = listener
        return this
    }

    fun setUseInAppReview(useInAppReview: Boolean): IxtafenRateDialog {
        this.useInAppReview = useInAppReview
        return this
    }

    interface OnRateListener {
        fun onRate(rate: Int)
    }

    class Builder {

        private var threshold = 3f
        private var enabled = true

        /**
         * Creates a fresh dialog on each call, carrying the builder's threshold and enabled flag
         * plus the given credentials and review choice.
         */
        fun build(activity: FragmentActivity, ixtafenAppId: String, ixtafenAppSecret: String, useInAppReview: Boolean): IxtafenRateDialog {
            return IxtafenRateDialog(activity)
                    .setThreshold(threshold)
                    .setUseInAppReview(useInAppReview)
                    .setAppId(ixtafenAppId)
                    .setAppSecret(ixtafenAppSecret)
                    .setEnabled(enabled)
        }

        fun buildWithoutSecret(activity: FragmentActivity, ixtafenAppId: String, useInAppReview: Boolean): IxtafenRateDialog {
            // An empty secret makes the low-rating path call EyewindFeedback.show, since
            // showWithSecret needs both id and secret to be non-empty.
            return build(activity, ixtafenAppId, "", useInAppReview)
        }

        fun setThreshold(threshold: Int): Builder {
            // Stored as a Float to match the dialog's threshold, which is compared against the
            // integer progress.
            this.threshold = threshold.toFloat()
            return this
        }

        fun setEnabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }
    }
}
