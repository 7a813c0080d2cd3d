package com.renroro.paper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.ixtafen.lib.billing.EasyBilling2;
import com.ixtafen.paperone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.engine2.SubscriptionPrefs;
import event.EventMessage;
import event.EventReceiver;
import events.EventReporter;

@RunWith(RobolectricTestRunner.class)
public class NoAdsDialogTest {

    /** Buy asks the main page to buy "remove_ad"; the billing stand-in answers unpaid. */
    @Test
    public void buyGoesToTheStoreAndStaysUnpaid() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EasyBilling2.addProducts("inapp-non-consumable", "remove_ad");
        EasyBilling2.init(activity);
        final boolean[] asked = {false};
        // the main page's "remove_ad" action
        EventReporter.register(new EventReceiver() {
            @Override
            public String onGetNameSpace() {
                return "main";
            }

            @Override
            public void onReceive(EventMessage message) {
                if ("remove_ad".equals(message.getAction())) {
                    asked[0] = true;
                    EasyBilling2.purchase(activity, "remove_ad");
                }
            }
        });
        NoAdsDialog dialog = new NoAdsDialog(activity);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        TextView buy = dialog.findViewById(R.id.tvBuy);
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(asked[0]);
        assertTrue(dialog.isShowing());
        assertFalse(SubscriptionPrefs.getInstance().isNoAds());
    }
}
