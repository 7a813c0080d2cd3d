/*
 * Shows a full-screen update prompt whose texts, link and dismiss policy come from the ConfigInfo
 * passed in the launching intent. onCreate reads that config, then sets up the window, then initUi
 * binds texts and click handlers. Those handlers call event, jumpUrl and finish. When hidable is
 * false, the dismiss controls are hidden and the back key is ignored, so none of this screen's own
 * controls close it.
 */
package com.ixtafen.service.update

import android.content.Intent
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
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import analytics.Analytics
import com.ixtafen.service.update.info.ConfigInfo
import gate.Gate

class UpdateActivity : AppCompatActivity() {

    /**
     * Checked state left by the previous radio click; it lets the radio button be toggled off like
     * a checkbox.
     */
    private var radioIsChecked = false
    private lateinit var mConfigInfo: ConfigInfo

    /**
     * Logs only when Gate is enabled; "flags" = "dismiss" is added only when delete is true.
     */
    private fun event(action: String, delete: Boolean) {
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
            // The -1 is stored only when the radio is ticked, under a key suffixed with the config
            // id, so each config keeps its own value.
            if (radioButton.isChecked) {
                IxtafenUpdate.getShared().putInt("esu_days_last_${mConfigInfo.id}", -1)
            }
            event("unupgrade", radioButton.isChecked)
            finish()
        }
        closeView.setOnClickListener {
            // Close shares the cancel path, so it stores the same value, logs the same event and
            // finishes.
            cancelView.callOnClick()
        }
        updateView.setOnClickListener {
            event("upgrade", false)
            jumpUrl(mConfigInfo.url)
            // A non-hidable prompt stays open after the link is opened.
            if (mConfigInfo.hidable) {
                finish()
            }
        }
        // A checked RadioButton stays checked when clicked again. Example: the first click checks
        // it and radioIsChecked is false, so there is no flip and true is recorded; the second
        // click finds true, flips it off and records false.
        radioButton.setOnClickListener {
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
        // A trailing line break is appended before the HTML is parsed.
        contentView.text = HtmlCompat.fromHtml(mConfigInfo.content + "<br/>",
            HtmlCompat.FROM_HTML_MODE_COMPACT)
        // Lets long content scroll inside the TextView.
        contentView.movementMethod = ScrollingMovementMethod()
    }

    private fun initWindow() {
        // On P and above, the layout may extend into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attrs: WindowManager.LayoutParams = window.attributes
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attrs
        }
        // With immersive sticky, a swipe shows the bars only briefly before they hide again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                // Hide the nav bar and status bar
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    private fun jumpUrl(url: String) {
        // An empty URL does nothing.
        if (url.isEmpty()) {
            return;
        }
        // A failure, such as no app handling the URI, is only printed, and the prompt stays open.
        try {
            val uri: Uri = Uri.parse(url)
            val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setClickAnim(view: View) {
        view.setOnTouchListener { v, ev ->
            if (ev.action == MotionEvent.ACTION_DOWN || ev.action == MotionEvent.ACTION_MOVE) {
                v.alpha = 0.7f
            } else if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
                v.alpha = 1f
            }
            // Returning false leaves the event unconsumed, so the click listeners still fire.
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the "config" extra is missing or of another type; it must come before
        // initUi, which reads the lateinit field.
        mConfigInfo = intent.getSerializableExtra("config") as ConfigInfo
        setContentView(R.layout.esu_update_layout)
        initWindow()
        initUi()
    }

    /**
     * Intentionally empty, so the back key never closes the activity, whatever hidable is.
     */
    override fun onBackPressed() {
    }
}
