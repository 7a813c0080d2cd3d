/*
 * All the work is in onCreate: the state text is chosen once from SubscriptionPrefs, and two click
 * listeners either open the store page or finish the activity.
 */
package com.renroro.paper

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.engine2.SubscriptionPrefs
import com.ixtafen.paperone.R

/**
 * The subscription page: whether the subscription is active, and a link to the store's page for
 * managing it.
 */
class SettingSubsInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_subs_info_layout)
        // Read only here, so a change made while the page is open shows on the next visit.
        findViewById<TextView>(R.id.tvSubsState).setText(
            if (SubscriptionPrefs.instance.isAllUnlocked) R.string.subs_active else R.string.subs_none
        )
        findViewById<View>(R.id.tvManage).setOnClickListener {
            try {
                // The package query names this app's subscription. With nothing able to open the
                // link, the exception is logged and the tap does nothing.
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions?package=$packageName")))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
    }
}
