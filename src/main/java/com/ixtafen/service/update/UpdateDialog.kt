/*
 * Shows the same update prompt as a non-cancelable Dialog, with the ConfigInfo supplied to the
 * constructor. onCreate sets the shared layout, blocks back-key and outside-touch dismissal, makes
 * the window full-screen and then binds the controls in initUi. Cancel and close store an optional
 * per-config value, log through logPopupEvent and dismiss. Update logs, opens the config URL
 * through jumpUrl and dismisses only when hidable. If hidable is false, the cancel, close and
 * radio controls are hidden, and none of the dialog's own controls dismiss it.
 */
package com.ixtafen.service.update

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.view.WindowCompat
import analytics.Analytics
import com.ixtafen.service.update.info.ConfigInfo
import gate.Gate

class UpdateDialog(context: Context, private val mConfigInfo: ConfigInfo): Dialog(context, R.style.IxtafenUpdateDialog) {

    /**
     * Holds the radio's checked state after the last click, so a second click can untick it.
     */
    private var radioIsChecked = false

    /**
     * Sends nothing unless Gate is enabled; target_id is "liberty" for hidable configs and
     * "compulsion" otherwise.
     */
    private fun logPopupEvent(action: String, delete: Boolean) {
        if (Gate.isEnabled()) {
            val params = mutableMapOf<String, Any>()
            params["target_key"] = "UpgradeTips"
            params["target_id"] = if (mConfigInfo.hidable) "liberty" else "compulsion"
            params["popup_id"] = action
            if (delete) {
                params["flags"] = "dismiss"
            }
            Analytics.log("popup_window", params)
        }
    }

    private fun initUi() {
        val radioButton: RadioButton = findViewById(R.id.esuRadioButton)
        val cancelView: TextView = findViewById(R.id.esuBtCancel)
        val updateView: TextView = findViewById(R.id.esuBtUpdate)
        val titleView: TextView = findViewById(R.id.esuTvTitle)
        val contentView: TextView = findViewById(R.id.esuTvContent)
        val closeView: ImageView = findViewById(R.id.esuIvClose)
        setClickAnim(cancelView)
        setClickAnim(updateView)
        setClickAnim(closeView)

        cancelView.setOnClickListener {
            // Writes -1 to "esu_days_last_" plus the config id only if the radio is ticked.
            if (radioButton.isChecked) {
                IxtafenUpdate.getShared().putInt("esu_days_last_${mConfigInfo.id}", -1)
            }
            logPopupEvent("unupgrade", radioButton.isChecked)
            dismiss()
        }
        closeView.setOnClickListener {
            // The close icon runs the cancel handler, with its storage, logging and dismiss.
            cancelView.callOnClick()
        }
        updateView.setOnClickListener {
            logPopupEvent("upgrade", false)
            jumpUrl(mConfigInfo.url)
            // A non-hidable dialog stays shown after the link opens.
            if (mConfigInfo.hidable) {
                dismiss()
            }
        }
        radioButton.setOnClickListener {
            // Makes a checked radio untick on a repeat click. Example: click one checks it and
            // records true; click two sees true, clears it and records false.
            if (radioIsChecked) {
                radioButton.isChecked = !radioButton.isChecked
            }
            radioIsChecked = radioButton.isChecked
        }

        radioButton.text = mConfigInfo.removeButton
        if (!mConfigInfo.hidable) {
            radioButton.visibility = View.GONE
            cancelView.visibility = View.GONE
            closeView.visibility = View.GONE
        }
        cancelView.text = mConfigInfo.closeButton
        updateView.text = mConfigInfo.redirectButton
        titleView.text = mConfigInfo.title
        contentView.text = HtmlCompat.fromHtml(mConfigInfo.content + "<br/>",
            HtmlCompat.FROM_HTML_MODE_COMPACT)
        contentView.movementMethod = ScrollingMovementMethod()
    }

    private fun initWindow() {
        // The decor no longer fits system windows, so the content can draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window!!, false)
        // The background is removed on Lollipop and above, and set to a transparent color below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window!!.setBackgroundDrawable(null)
        } else {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        @Suppress("DEPRECATION")
        window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attrs: WindowManager.LayoutParams = window!!.attributes
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window!!.attributes = attrs
        }
        // Hides the status and navigation bars; a swipe shows them only briefly.
        window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                // Hide the nav bar and status bar
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    private fun jumpUrl(url: String) {
        // With no URL, only the event is logged.
        if (url.isEmpty()) {
            return;
        }
        try {
            val uri: Uri = Uri.parse(url)
            val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK is needed when starting an activity from a Context that may not be an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            // Launch errors are swallowed, so the dialog stays up.
            e.printStackTrace()
        }
    }

    private fun setClickAnim(view: View) {
        view.setOnTouchListener { v, ev ->
            if (ev.action == MotionEvent.ACTION_DOWN || ev.action == MotionEvent.ACTION_MOVE) {
                // Dims while pressed or dragged, and restores on release or cancel.
                v.alpha = 0.7f
            } else if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
                v.alpha = 1f
            }
            // The listener does not consume the touch, so the click handlers still run.
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.esu_update_layout)
        // Back-key and outside-tap dismissal are both disabled, so only the handlers in initUi can
        // close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initWindow()
        initUi()
    }
}
