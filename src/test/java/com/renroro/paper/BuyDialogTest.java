/*
 * Opens BuyDialog over SettingSubsInfoActivity with the same products the app registers, then
 * presses Restore. BillingHandler holds the purchases that the billing queries answer with, and
 * both product types are queried. The dialog closes with a toast and unlocks everything only when
 * a subscription is among the answers; otherwise it stays open with its own toast.
 */
package com.renroro.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixtafen.lib.billing.EasyBilling2;
import com.ixtafen.lib.billing.core.handler.BillingHandler;
import com.ixtafen.paperone.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.engine2.SubscriptionPrefs;
import ixtafen.drawboard.BuyDialog;

/** The subscription dialog's Restore, with the products that MainActivity and MainPage register. */
@RunWith(RobolectricTestRunner.class)
public class BuyDialogTest {
    /**
     * BillingHandler's purchases are static and would otherwise carry into the next test.
     */
    @After
    public void clearPurchases() {
        BillingHandler.clearPurchases();
    }

    private static BuyDialog restore() {
        Activity activity = Robolectric.buildActivity(SettingSubsInfoActivity.class).setup().get();
        // Both product lists are registered before init connects billing.
        EasyBilling2.addProducts("inapp-non-consumable", "all_pen_unlock", "remove_ad");
        EasyBilling2.addProducts("subs", "yearly", "monthly");
        EasyBilling2.init(activity);
        // Idling runs the billing callbacks that init posted, before the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        BuyDialog dialog = new BuyDialog(activity);
        dialog.show(null, "setting");
        dialog.findViewById(R.id.tvResume).performClick();
        // Idling again delivers both Restore answers before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Both purchase types are asked; only the answers together say whether a subscription is owned. */
    @Test
    public void restoreClosesForASubscriberAndFindsNothingOtherwise() {
        // remove_ad alone is an in-app product, and yearly is the subscription that makes Restore
        // succeed.
        BillingHandler.addPurchase("remove_ad");
        BillingHandler.addPurchase("yearly");
        BuyDialog dialog = restore();
        assertFalse(dialog.isShowing());
        assertEquals("Subscription restored", ShadowToast.getTextOfLatestToast());
        assertTrue(SubscriptionPrefs.getInstance().isAllUnlocked());

        BillingHandler.clearPurchases();
        // With nothing owned, a fresh activity and dialog restore nothing, and the dialog stays up
        // until it is dismissed here.
        dialog = restore();
        assertTrue(dialog.isShowing());
        assertEquals("No subscription found", ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
    }
}
