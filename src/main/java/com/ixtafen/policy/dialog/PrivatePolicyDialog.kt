/*
 * Builds and shows a privacy-policy consent dialog whose layout, text and button behaviour depend
 * on a publish area: area 1 gets the layout that can hold a confirmation checkbox, and any other
 * area gets an alternate layout. The nested Builder reads options from its args Bundle in
 * buildDialog and copies them into the dialog's private fields. It then installs one click
 * listener shared by both buttons and calls setupContent, which inflates the layout, rewrites link
 * spans through replaceUrlSpan and arranges the buttons through layoutButtons. Accepting is gated
 * by checkAgreement, which, while the checkbox is unticked, throttles a toast and schedules blink
 * animations through the dialog's own Handler.Callback. Disagreeing resolves an action, possibly
 * from remote config, that opens a follow-up exit dialog, shows a tap-twice toast, or exits; the
 * listener and URL mapper survive state saves in dialogType.args slots 2 and 3 until the user
 * accepts or exits.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import android.animation.ObjectAnimator

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import com.ixtafen.policy.util.SafeURLSpan
import app.policy.PolicyListener
import m3.PolicyState
import o3.DeviceHelper
import o3.PolicyStore
import o3.ToastHelper

/**
 * Only Builder.buildDialog creates instances, because the constructor is private; the dialog is
 * its own Handler callback, so delayed message 0 starts the blink animator.
 */
class PrivatePolicyDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), Handler.Callback {
    /**
     * Set by buildDialog; saveState reads the checkbox state through it, and the click listener
     * dismisses through it when present, falling back to dismiss() otherwise.
     */
    private var fragment: PolicyDialogFragment? = null

    /**
     * Every branch in this class compares it against 1, so any other value selects the alternate
     * layout, text and link handling.
     */
    private var publishArea = EwPolicySDK.getVersion()
    /**
     * The OnLineCtrl default tells layoutButtons to take the placement from remote config instead.
     */
    private var disagreeState = EwPolicySDK.DisagreeState.OnLineCtrl
    private var checkBoxVisible = false
    /**
     * Defaults to true so that accepting is allowed whenever no checkbox is shown or no saved
     * state overrides it.
     */
    private var checkBoxChecked = true
    private var clickListener: View.OnClickListener? = null
    private var checkBackground: View? = null
    private var handler: Handler? = null
    private var animator: ObjectAnimator? = null
    /**
     * Timestamp of the last "please tick the box" toast, used to show it at most once per 2000 ms.
     */
    private var lastToastTime = 0L
    /**
     * Optional caller hook that may replace each URLSpan; when it returns null or the same span,
     * replaceUrlSpan uses SafeURLSpan instead.
     */
    private var urlSpanMapper: ((URLSpan) -> URLSpan)? = null

    private fun setupContent() {

        // The checkbox can appear only for area 1, and a hidden checkbox counts as ticked; for
        // example, area 2 with visible=true and checked=false ends as visible=false and
        // checked=true, so checkAgreement passes.
        checkBoxVisible = checkBoxVisible && publishArea == 1
        checkBoxChecked = !checkBoxVisible || checkBoxChecked
        val layoutId: Int
        val contentId: Int
        if (publishArea == 1) {
            layoutId = R.layout.ew_policy_dialog_private_policy
            contentId = R.string.ew_policy_private_policy_msg
        } else {
            layoutId = R.layout.ew_policy_dialog_private_policy_gp
            contentId = R.string.ew_policy_pp_footer
        }
        setContentView(layoutId)
        val acceptBtn: View? = findViewById(R.id.ew_policy_accept)
        val disagreeBtn: View? = findViewById(R.id.ew_policy_disagree)
        acceptBtn?.setOnClickListener(clickListener)
        disagreeBtn?.setOnClickListener(clickListener)

        // Outside touches, and through consumeKey every key including Back, are swallowed, so the
        // dialog closes only through its buttons.
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog, keyCode, event -> consumeKey(dialog, keyCode, event) }

        // The same text view id is looked up in both layouts; contentId picks the string that
        // matches the layout.
        val contentTv = findViewById<TextView>(R.id.ew_policy_private_policy_msg)
        contentTv?.apply {
            movementMethod = LinkMovementMethod.getInstance() // 注意这行代码，不添加的话, 点击事件无效
            var text = context.resources.getString(contentId)
            // For areas other than 1, the fixed scheme-and-host prefix in the string is rewritten
            // to use this app's package name, so the links resolve to this app.
            if (publishArea != 1) {
                text = text.replace("ew://ixtafen.com".toRegex(), "ew://" + context.packageName)
            }
            // The cast relies on Html.fromHtml returning a SpannableStringBuilder and would throw
            // ClassCastException otherwise; getSpans returns an array copy, so spans can be
            // replaced while iterating.
            val spanned = toSpannable(text) as SpannableStringBuilder
            spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach {
                if (it != null) {
                    replaceUrlSpan(spanned, it)
                }
            }

            setText(spanned)
        }

        if (checkBoxVisible) {
            (acceptBtn?.parent as? ConstraintLayout)?.let { buttonParent ->
                buttonParent.layoutParams?.let {
                    if (it is ConstraintLayout.LayoutParams) {
                        // Shrinks the gap above the button row to a third to make room for the
                        // checkbox row, for example 30 px becomes 10 px.
                        it.topMargin = it.topMargin / 3
                        buttonParent.layoutParams = it
                    }
                }
            }

            findViewById<TextView>(R.id.ew_policy_check_text)?.apply {
                movementMethod = LinkMovementMethod.getInstance() // 注意这行代码，不添加的话, 点击事件无效
                val text = context.resources.getString(R.string.ew_policy_private_policy_checkbox_text)
                val spanned = toSpannable(text) as SpannableStringBuilder
                spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach {
                    if (it != null) {
                        replaceUrlSpan(spanned, it)
                    }
                }
                setText(spanned)
            }
            findViewById<View>(R.id.ew_policy_check)?.apply {
                isSelected = checkBoxChecked
                visibility = View.VISIBLE
                setOnClickListener {
                    // Ticking the box cancels both pending blink messages and any running blink;
                    // unticking only records the new state.
                    it.isSelected = !it.isSelected
                    checkBoxChecked = it.isSelected
                    if (checkBoxChecked) {
                        this@PrivatePolicyDialog.handler?.removeMessages(0)
                        if (animator?.isRunning == true) {
                            animator?.cancel()
                        }
                    }
                }
            }
            checkBackground = findViewById(R.id.ew_policy_check_bg)
            // Stays INVISIBLE until checkAgreement animates its alpha.
            checkBackground?.visibility = View.INVISIBLE
        }

        val isPortrait = DeviceHelper.isPortrait(context)
        val isTablet = DeviceHelper.isTablet(context)
        if (acceptBtn != null && disagreeBtn != null) {
            // The disagree button may be moved below the accept button only on a phone in
            // landscape; in every other case an OnBottom request is turned into OnLeft.
            layoutButtons(acceptBtn, disagreeBtn, disagreeState, !isPortrait && !isTablet)
        }

        // In landscape the scroll view is measured once with its bottom pinned above the buttons,
        // and its measured height becomes the new max height, so long text scrolls instead of
        // pushing the buttons off screen. Each layout change is then reverted.
        if (!isPortrait) {
            val content = findViewById<View?>(R.id.ew_desc) ?: return
            val parent = content.parent
            val lp = content.layoutParams
            if (content !is ScrollView || parent !is ConstraintLayout || lp !is ConstraintLayout.LayoutParams) {
                return
            }
            // Area 1 anchors the text above the checkbox row and other areas anchor it above the
            // button group; if that anchor is missing, no height cap is applied.
            val idButtons = if (publishArea == 1) R.id.ew_policy_check else R.id.ew_buttons
            if (findViewById<View?>(idButtons) == null) {
                return
            }
            val dialogW = context.resources.getDimension(if (isPortrait) R.dimen.ew_policy_dialog_width else R.dimen.ew_policy_dialog_land_width)
                .toInt()
            // Height is the screen height minus the navigation bar height reported by
            // DeviceHelper.
            val dialogH = context.resources.displayMetrics.heightPixels - DeviceHelper.getNavigationBarHeight(context)
            val oldMaxH = lp.matchConstraintMaxHeight
            lp.height = 0
            lp.matchConstraintMaxHeight = 0
            lp.bottomToTop = idButtons
            parent.layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
            parent.measure(View.MeasureSpec.makeMeasureSpec(dialogW, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(dialogH, View.MeasureSpec.EXACTLY))
            lp.matchConstraintMaxHeight = oldMaxH.coerceAtMost(content.measuredHeight)
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT
            parent.layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
            lp.bottomToTop = -1
        }
    }

    /**
     * Returning true for every key consumes Back too, so the system cannot cancel the dialog.
     */
    private fun consumeKey(dialog: DialogInterface, key: Int, event: KeyEvent): Boolean {
        return true
    }

    private fun checkAgreement(): Boolean {
        if (checkBoxChecked) {
            return true
        }
        val now = System.currentTimeMillis()
        // Rate-limits the toast: a second tap within 2000 ms of the last toast shows nothing new,
        // but still restarts the blink.
        if (now - lastToastTime > 2000) {
            lastToastTime = now
            ToastHelper.show(context, R.string.ew_policy_private_policy_checkbox_toast)
        }
        val bg = checkBackground ?: return false
        val animator = animator
                ?: ObjectAnimator.ofFloat(bg, "alpha", 0f, 1f, 0f, 1f, 0f, 1f, 0f).apply {
            duration = 1300
            addListener(CheckBackgroundAnimatorListener(bg))
        }
        // A running blink is cancelled so that the scheduled messages start it again from the
        // beginning.
        if (animator.isRunning) {
            animator.cancel()
        }

        val handler = handler ?: Handler(Looper.getMainLooper(), this).also { handler = it }
        this.animator = animator
        // Two messages with what 0 play the blink twice, at about 1500–2800 ms and 4300–5600 ms
        // after the tap; removeMessages(0) cancels both.
        handler.sendEmptyMessageDelayed(0, 1500)
        handler.sendEmptyMessageDelayed(0, 4300)
        return false
    }

    private fun toSpannable(text: String): CharSequence {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY keeps the same block spacing as the single-argument call used
            // on older releases.
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        } // 使用Html对文字样式进行调整
    }

    private fun replaceUrlSpan(text: SpannableStringBuilder, span: URLSpan) {
        val start = text.getSpanStart(span)
        val end = text.getSpanEnd(span)
        val flags = text.getSpanFlags(span)
        // The replacement span keeps the original's start, end and flags, and the original is
        // removed after it, so every link in the text is handled by the mapper or by SafeURLSpan.
        val spanned = urlSpanMapper?.invoke(span)
        text.setSpan(
            if (spanned == null || spanned == span) SafeURLSpan(span.url, publishArea != 1) else spanned,
            start, end, flags
        )
        text.removeSpan(span)
    }

    private fun layoutButtons(acceptBtn: View, disagreeBtn: View, state: EwPolicySDK.DisagreeState, allowBottom: Boolean) {
        var state2 = state
        if (state2 == EwPolicySDK.DisagreeState.OnLineCtrl) {
            // An unset remote value defaults to OnBottom; a code that matches no state other than
            // OnLineCtrl falls back to OnLeft.
            val code = EwConfigSDK.umengSource.getInt("ew_policy_disagree_state", EwPolicySDK.DisagreeState.OnBottom.code)
            state2 = EwPolicySDK.DisagreeState.values().firstOrNull { it.code == code && it != EwPolicySDK.DisagreeState.OnLineCtrl }
                    ?: EwPolicySDK.DisagreeState.OnLeft
        }
        if (!allowBottom && state2 == EwPolicySDK.DisagreeState.OnBottom) {
            state2 = EwPolicySDK.DisagreeState.OnLeft
        }
        when (state2) {
            EwPolicySDK.DisagreeState.Invisible -> disagreeBtn.visibility = View.GONE
            EwPolicySDK.DisagreeState.OnLeft -> {
                // Builds a horizontal chain from disagree to accept with weights 1 and 2, so
                // disagree takes one third of the width and accept two thirds, with a 12 dp gap
                // (24 px at density 2). Any state other than Invisible and OnLeft keeps the
                // arrangement defined in the XML layout.
                val acceptLp = acceptBtn.layoutParams as ConstraintLayout.LayoutParams
                val disagreeLp = disagreeBtn.layoutParams as ConstraintLayout.LayoutParams
                acceptLp.setMargins(0, 0, 0, 0)
                acceptLp.leftToLeft = -1
                acceptLp.leftToRight = R.id.ew_policy_disagree
                acceptLp.horizontalWeight = 2f
                acceptBtn.layoutParams = acceptLp
                disagreeLp.width = 0
                disagreeLp.topToBottom = -1
                disagreeLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                disagreeLp.rightToRight = -1
                disagreeLp.rightToLeft = R.id.ew_policy_accept
                disagreeLp.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
                disagreeLp.horizontalWeight = 1f
                val margin = (12 * context.resources.displayMetrics.density).toInt()
                disagreeLp.setMargins(0, 0, margin, 0)
                disagreeBtn.layoutParams = disagreeLp
                disagreeBtn.setBackgroundResource(R.drawable.ew_policy_btn_cancel)
            }
            else -> {}
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        // Starts the blink only if it is not already running, so overlapping messages do not
        // restart it.
        if (animator?.isRunning == false) {
            animator?.start()
        }
        return true
    }

    class Builder : BaseDialogBuilder {
        private var listener: PolicyListener? = null
        private var urlSpanMapper: ((URLSpan) -> URLSpan)? = null

        constructor(context: FragmentActivity) : super(context, DialogEnum.privatePolicy)
        constructor(context: Context) : super(context, DialogEnum.privatePolicy)

        fun setUrlSpanMapper(urlSpanMapper: (URLSpan) -> URLSpan): Builder {
            this.urlSpanMapper = urlSpanMapper
            return this
        }

        fun setDisagreeState(state: EwPolicySDK.DisagreeState): Builder {
            args.putInt("DisagreeState", state.code)
            return this
        }

        fun setDisagreeAction(action: EwPolicySDK.DisagreeAction): Builder {
            args.putInt("DisagreeAction", action.code)
            return this
        }

        fun setListener(listener: PolicyListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Also stores whether area 1 was chosen as PolicyIsCNAccount, so the exit dialog that
         * receives these args sees both values.
         */
        fun setPublishArea(area: Int): Builder {
            args.putInt("PublishArea", area)
            args.putBoolean("PolicyIsCNAccount", area == 1)
            return this
        }

        private fun showPolicy(listener: PolicyListener?, mapper: ((URLSpan) -> URLSpan)?) {
            // Clears the showing flag of the exit-confirm entry first, so its dialog can be shown
            // again.
            DialogEnum.exitConfirmPolicy.showing = false
            PrivacyPolicyExitDialog.PrivacyPolicyBuilder(context)
                .setExitListener(listener)
                .setUrlSpanMapper(mapper)
                .withArgs(args)
                .show()
        }

        override fun onDismiss2(isAvailable: Boolean, dialog: DialogInterface) {
            if (dialog is PrivatePolicyDialog) {
                // Stops pending and running blinks so that no animation starts after the dialog
                // has gone.
                dialog.handler?.removeMessages(0)
                val animator = dialog.animator
                if (animator?.isRunning == true) {
                    animator.cancel()
                }
            }
            super.onDismiss2(isAvailable, dialog)
        }

        override fun saveState(): Bundle {
            // The listener and mapper cannot go into a Bundle, so they are parked in
            // dialogType.args slots 2 and 3; restoreState reads them back, and accept or exit
            // clears them with fill(null).
            dialogType.args[2] = listener
            dialogType.args[3] = urlSpanMapper
            val dialog = fragment?.dialog
            if (dialog !is PrivatePolicyDialog) {
                return super.saveState()
            }
            args.putBoolean("CheckBoxChecked", dialog.checkBoxChecked)
            return super.saveState()
        }

        override fun restoreState(args: Bundle?): Boolean {
            val savedListener = dialogType.args[2] as? PolicyListener
            if (savedListener != null) {
                setListener(savedListener)
            }
            val savedMapper = dialogType.args[3] as? ((URLSpan) -> URLSpan)
            if (savedMapper != null) {
                setUrlSpanMapper(savedMapper)
            }
            return super.restoreState(args)
        }

        override fun buildDialog(args: Bundle): PrivatePolicyDialog {
            val dialog = PrivatePolicyDialog(context)
            dialog.fragment = this.fragment
            val state = PolicyState(context, "policy_state")
            // 是哪个地区发布
            if (args.containsKey("PublishArea")) {
                // When PublishArea is missing, the default area is written back into args, so
                // rebuilding the dialog and the exit dialog use the same area.
                dialog.publishArea = args.getInt("PublishArea", EwPolicySDK.getVersion())
            } else {
                args.putInt("PublishArea", dialog.publishArea)
            }
            // 不同意时的界面布局
            if (args.containsKey("DisagreeState")) {
                val code = args.getInt("DisagreeState", EwPolicySDK.DisagreeState.OnLineCtrl.code)
                // Without this key the dialog keeps OnLineCtrl; with it, a code that matches
                // nothing other than OnLineCtrl becomes OnLeft.
                dialog.disagreeState = EwPolicySDK.DisagreeState.values().firstOrNull { it.code == code && it != EwPolicySDK.DisagreeState.OnLineCtrl }
                        ?: EwPolicySDK.DisagreeState.OnLeft
            }
            // 点击“不同意”的响应
            var disagreeAction = EwPolicySDK.DisagreeAction.OnLineCtrl
            if (args.containsKey("DisagreeAction")) {
                val code = args.getInt("DisagreeAction", EwPolicySDK.DisagreeAction.OnLineCtrl.code)
                disagreeAction = EwPolicySDK.DisagreeAction.values().firstOrNull { it.code == code && it != EwPolicySDK.DisagreeAction.OnLineCtrl }
                        ?: EwPolicySDK.DisagreeAction.ShowDialog
            }
            // 确认阅读复选框
            if (args.containsKey("CheckBoxVisible") && args.getBoolean("CheckBoxVisible")) {
                dialog.checkBoxVisible = true
            }
            if (args.containsKey("CheckBoxChecked")) {
                dialog.checkBoxChecked = args.getBoolean("CheckBoxChecked")
            }
            val listener = listener
            val publishArea = dialog.publishArea
            val urlSpanMapper = this@Builder.urlSpanMapper
            dialog.urlSpanMapper = urlSpanMapper
            // Captured by the listener below, so each built dialog keeps its own double-tap timing
            // for the ShowToast action.
            var lastClickTime = 0L
            dialog.clickListener = View.OnClickListener {
                when (it?.id) {
                    R.id.ew_policy_accept -> {
                        // A refused accept logs an invalid click and returns before the dismiss at
                        // the end, so the dialog stays open.
                        if (!dialog.checkAgreement()) {
                            EwEventSDK.logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm_invalid"))
                            return@OnClickListener
                        } else {
                            EwEventSDK.logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm"))
                        }
                        // Records acceptance as state value 1 before notifying the listener, then
                        // frees the parked listener and mapper.
                        state.value = 1
                        PolicyStore.getRecorder().record(state)
                        listener?.onAccept()
                        dialogType.args.fill(null)
                    }
                    R.id.ew_policy_disagree -> {
                        var action: EwPolicySDK.DisagreeAction = disagreeAction
                        if (action == EwPolicySDK.DisagreeAction.OnLineCtrl) {
                            // A missing remote value defaults to ShowDialog, as does a code that
                            // matches no action other than OnLineCtrl.
                            val code = EwConfigSDK.umengSource.getInt("ew_policy_disagree_action", EwPolicySDK.DisagreeAction.ShowDialog.code)
                            action = EwPolicySDK.DisagreeAction.values().firstOrNull { it.code == code && it != EwPolicySDK.DisagreeAction.OnLineCtrl }
                                ?: EwPolicySDK.DisagreeAction.ShowDialog
                        }
                        // GP版本不弹Toast，改为显示对话框
                        if (publishArea != 1 && action == EwPolicySDK.DisagreeAction.ShowToast) {
                            action = EwPolicySDK.DisagreeAction.ShowDialog
                        }
                        when (action) {
                            EwPolicySDK.DisagreeAction.ShowDialog -> {
                                // The current checkbox state is saved into the build args, which
                                // are then merged into the builder's args, so the exit dialog
                                // opened by showPolicy receives it.
                                args.putBoolean("CheckBoxChecked", dialog.checkBoxChecked)
                                this.args.putAll(args)
                                showPolicy(listener, this@Builder.urlSpanMapper)
                            }
                            EwPolicySDK.DisagreeAction.ShowToast -> {
                                val now = System.currentTimeMillis()
                                val interval = now - lastClickTime
                                // First tap, or a tap more than 2000 ms after the last toast,
                                // shows the tip; a tap under 400 ms later is ignored; a tap
                                // 400–2000 ms later exits. For example, taps at 0 ms and 1000 ms
                                // exit, but taps at 0 ms and 300 ms do not.
                                if (interval < 400 || interval > 2000) {
                                    if (lastClickTime != 0L && interval <= 2000) return@OnClickListener
                                    lastClickTime = now
                                    ToastHelper.show(context, R.string.ew_policy_exit_policy_tip)
                                    return@OnClickListener
                                }
                                listener?.onExit()
                                dialogType.args.fill(null)
                            }
                            EwPolicySDK.DisagreeAction.Exit -> {
                                listener?.onExit()
                                dialogType.args.fill(null)
                            }
                            else -> {}
                        }
                    }
                }
                // Reached after accept, ShowDialog, Exit and a confirmed ShowToast exit; the early
                // returns above keep the dialog open.
                dialog.fragment?.dismissSafely() ?: dialog.dismiss()
            }

            dialog.setupContent()

            var flags = "non_first_time"
            // flags becomes "first_time" only if schedule runs the block before logEvent is called
            // on the next line.
            state.schedule(8) { flags = "first_time" }
            EwEventSDK.logEvent(context, "popup_window", mapOf("popup_id" to "privacy", "flags" to flags))
            return dialog
        }
    }
}
