/*
 * Hosts MainPage inside a PageDocker and, on creation, wires up ads, billing and the launch flow
 * that ends in either finishing or accepting privacy and checking for updates. Lifecycle callbacks
 * forward to IxtafenSdk, and pause and resume call SaveHelper's onBuildStart and onBuildEnd. The
 * billing listener queries both product types after a successful connection. It then turns valid
 * purchases and orders into a hidden banner and into SubscriptionPrefs flags. The ad listener
 * offers a no-ads dialog on alternate interstitial closes while no-ads is unset.
 */
package com.renroro.paper

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import listener.AdListener2
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.billing.EasyBilling2
import com.ixtafen.lib.billing.core.info.BillingEasyResult
import com.ixtafen.lib.billing.core.info.ProductInfo
import com.ixtafen.lib.billing.core.info.PurchaseInfo
import com.ixtafen.lib.billing.core.listener.BillingEasyListener
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.lib.sdk.IxtafenSdk
import com.ixtafen.paperone.R
import com.ixtafen.service.update.IxtafenUpdate
import com.renroro.paper.Utils.save.LoginHelper
import com.renroro.paper.Utils.save.SaveHelper
import com.selvinor.page.BasePageActivity
import com.selvinor.page.PageDocker
import app.App
import launch.LaunchFlow
import lifecycle.ActivityHolder
import app.engine2.SubscriptionPrefs
import kotlin.system.exitProcess

class MainActivity : PageDocker() {

    /**
     * One instance is kept so the remove and add calls below refer to the same listener.
     */
    private val billingListener = BillingListener()

    /**
     * The lifetime SKU is registered as a non-consumable in-app product, while yearly and monthly
     * are registered as subscriptions.
     */
    private val yearlySku = "yearly"
    private val monthlySku = "monthly"
    private val lifetimeSku = "all_pen_unlock"

    override fun getPageClass(): Class<out BasePageActivity> = MainPage::class.java

    override fun setupContent() {
        setContentView(R.layout.main_activity_layout)

        val webClientId = getString(R.string.default_web_client_id)
        // Login must be initialised before the current user is read on the next line.
        LoginHelper.init(webClientId)
        
        val currentUser = LoginHelper.getCurrentUser()
        // A save user id is set only when someone is signed in.
        if (currentUser != null) {
            SaveHelper.setUserId(currentUser.getUid())
        }
        setConfig(App.getConfig())
        // These flags hide the status and navigation bars; onResume sets the visibility flags
        // again.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IxtafenSdk.onCreate(this)
        IxtafenAd.addAdListener(InterstitialAdListener())
        setupBilling()
        startLaunchFlow()
    }

    /**
     * Products and the listener are registered before init, so they are in place when the billing
     * connection starts.
     */
    private fun setupBilling() {
        EasyBilling2.setAutoAcknowledge(true)
        EasyBilling2.setAutoConsume(true)
        EasyBilling2.addProducts("inapp-non-consumable", lifetimeSku)
        EasyBilling2.addProducts("subs", yearlySku, monthlySku)
        // Removing first keeps this listener from being registered twice.
        EasyBilling2.removeBillingListener(billingListener)
        EasyBilling2.addBillingListener(billingListener)
        EasyBilling2.init(this)
    }

    private fun startLaunchFlow() {
        // A false result finishes the activity; a true result accepts privacy and then checks for
        // an update.
        LaunchFlow.launch(this) { launchAction, result ->
            if (!result) {
                IxtafenLog.i("被退出了")
                finish()
            } else {
                IxtafenLog.i("SdkX.launchFlow true")
                IxtafenSdk.agreePrivacy(this)
                IxtafenUpdate.checkAndShow(this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        IxtafenSdk.onDestroy(this)
        EasyBilling2.removeBillingListener(billingListener)
        // This ends the whole process, so all cleanup has to happen above it.
        exitProcess(0);
    }

    override fun onPause() {
        super.onPause()
        IxtafenSdk.onPause(this)
        // The onBuildStart call on pause is paired with onBuildEnd on resume.
        val instance = SaveHelper.instance
        instance.onBuildStart()
    }

    override fun onResume() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        super.onResume()
        IxtafenSdk.onResume(this)
        val instance = SaveHelper.instance
        instance.onBuildEnd()
    }

    override fun getOpenGlLayout(): FrameLayout {
        // This relies on setupContent having inflated main_activity_layout.
        return findViewById<FrameLayout>(R.id.openglLayout);
    }

    private inner class InterstitialAdListener : AdListener2<AdInfo> {
        /**
         * Only interstitial closes made while no-ads is unset are counted. For example, the first
         * close makes the count 1, which is odd, so no dialog appears; the second makes it 2,
         * which shows the dialog.
         */
        private var interstitialCount = 0

        override fun onAdClose(adInfo: AdInfo, adReLoad: Boolean) {
            if (adInfo.getType() == "interstitial" && !SubscriptionPrefs.getInstance().isNoAds()) {
                interstitialCount++
                // Offer the no-ads dialog after every second interstitial
                runOnUiThread {
                    if (interstitialCount % 2 == 0) {
                        val dialog = NoAdsDialog(this@MainActivity)
                        dialog.show()
                    }
                }
            }
        }
    }

    private fun hideBanner() {
        // This targets whichever activity is current, and does nothing if there is none or it has
        // no banner view. INVISIBLE keeps the banner's space in the layout.
        ActivityHolder.getHandler().post {
            ActivityHolder.getCurrentActivity()?.findViewById<View>(R.id.bannerLayout)?.visibility = View.INVISIBLE
        }
    }

    private inner class BillingListener : BillingEasyListener {
        /**
         * Nothing here resets this flag once it becomes true.
         */
        private var hasUnlockedProduct = false

        override fun onConnection(result: BillingEasyResult) {
            if (result.isSuccess) {
                // After a failed connection, no queries are made.
                EasyBilling2.queryProduct("inapp-non-consumable")
                EasyBilling2.queryProduct("subs")
            }
        }

        override fun onQueryProduct(result: BillingEasyResult, productInfoList: List<ProductInfo>) {}
        override fun onPurchases(result: BillingEasyResult, purchaseInfoList: List<PurchaseInfo>) {
            if (result.isSuccess) {
                // Any valid purchase hides the banner, whatever its product; several valid
                // purchases post several hide calls.
                purchaseInfoList.forEach { info ->
                    if (info.isValid()) {
                        hideBanner()
                    }
                }
            }
        }

        override fun onQueryOrder(
            result: BillingEasyResult,
            type: String,
            purchaseInfoList: List<PurchaseInfo>
        ) {
            if (result.isSuccess) {
                // For example, a valid order containing remove_ad and yearly sets no-ads, hides
                // the banner and marks unlock.
                purchaseInfoList.filter { it.isValid() }.forEach { info ->
                    info.productList.forEach { product ->
                        if (product.code == "remove_ad") {
                            SubscriptionPrefs.getInstance().setNoAds()
                            hideBanner()
                        } else {
                            hasUnlockedProduct = true
                        }
                    }
                }
            }
            // This is written even when the query fails, storing the flag's current value.
            SubscriptionPrefs.getInstance().putBoolean("unlock_all", hasUnlockedProduct)
        }
    }
}
