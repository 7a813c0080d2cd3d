/*
 * Drives EasyBilling2 through connection, the product query, a purchase that fails while the store
 * holds nothing, and a purchase that succeeds once BillingHandler holds one. The Recorder keeps
 * each callback's latest arguments and queries owned subscriptions on connection, which is why
 * orders is an empty list rather than null after init. tearDown removes the listener and clears
 * BillingHandler's purchases, so neither carries into later tests.
 */
package com.ixtafen.lib.billing

import android.app.Activity
import android.os.Looper
import app.App
import com.ixtafen.lib.billing.core.handler.BillingHandler
import com.ixtafen.lib.billing.core.info.BillingEasyResult
import com.ixtafen.lib.billing.core.info.ProductInfo
import com.ixtafen.lib.billing.core.info.PurchaseInfo
import com.ixtafen.lib.billing.core.listener.BillingEasyListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EasyBilling2Test {
    /** Like the app's listeners: on connection it asks for the owned purchases again. */
    private class Recorder : BillingEasyListener {
        var connections = 0
        val products = mutableListOf<String>()
        var purchase: Pair<BillingEasyResult, List<PurchaseInfo>>? = null
        var orders: List<PurchaseInfo>? = null
        var acknowledged: BillingEasyResult? = null

        override fun onConnection(result: BillingEasyResult) {
            connections++
            EasyBilling2.queryPurchases("subs")
        }

        override fun onQueryProduct(result: BillingEasyResult, productList: List<ProductInfo>) {
            productList.forEach { products.add(it.code) }
        }

        override fun onPurchases(result: BillingEasyResult, purchasesList: List<PurchaseInfo>) {
            purchase = result to purchasesList
        }

        override fun onQueryOrder(result: BillingEasyResult, productType: String?, purchasesList: List<PurchaseInfo>) {
            orders = purchasesList
        }

        override fun onAcknowledge(result: BillingEasyResult, purchaseToken: String) {
            acknowledged = result
        }
    }

    private val recorder = Recorder()

    @After
    fun tearDown() {
        EasyBilling2.removeBillingListener(recorder)
        BillingHandler.clearPurchases()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun purchaseStaysUnpaidUntilTheStoreHoldsOne() {
        App.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With auto-acknowledge on, the successful purchase below is acknowledged without a call
        // from the test, and onAcknowledge reports it.
        EasyBilling2.setAutoAcknowledge(true)
        // Registers the two subscription codes under type "subs" before init, so the product query
        // after connecting returns them.
        EasyBilling2.addProducts("subs", "yearly", "monthly")
        EasyBilling2.addBillingListener(recorder)
        EasyBilling2.init(activity)
        idle()
        // One connection callback, though the listener's own query connects again.
        assertEquals(1, recorder.connections)
        assertTrue(recorder.products.containsAll(listOf("yearly", "monthly")))
        assertEquals(emptyList<PurchaseInfo>(), recorder.orders)

        var reported: List<PurchaseInfo>? = null
        // The recorder's onPurchases and this callback both hear of the failed attempt, and this
        // callback gets an empty list.
        EasyBilling2.purchase(activity, "yearly") { _, list -> reported = list }
        idle()
        // isSuccess is false and isError is true: with nothing in the store, the purchase is
        // reported as an error.
        assertFalse(recorder.purchase!!.first.isSuccess)
        assertTrue(recorder.purchase!!.first.isError)
        assertEquals(emptyList<PurchaseInfo>(), reported)

        // Puts a purchase for yearly into BillingHandler's store, so the next purchase call finds
        // it.
        BillingHandler.addPurchase("yearly")
        // No callback is passed this time; the result is read from the recorder.
        EasyBilling2.purchase(activity, "yearly")
        idle()
        val (result, list) = recorder.purchase!!
        assertTrue(result.isSuccess && list.single().isValid)
        assertEquals("yearly", list.single().productList.single().code)
        assertTrue(recorder.acknowledged!!.isSuccess)

        EasyBilling2.queryPurchases("subs")
        idle()
        // Querying again shows the stored order as acknowledged, by the auto-acknowledge step.
        assertTrue(recorder.orders!!.single().isAcknowledged)
    }
}
