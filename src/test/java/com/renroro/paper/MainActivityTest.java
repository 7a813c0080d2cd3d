/*
 * Starts the app as a launch would: every content provider in the package is created, MainActivity
 * is built, and the renderer gets its surface calls and first frame by hand. The privacy dialog is
 * accepted when shown. The tests feed purchases through BillingHandler and
 * EasyBilling2.queryPurchases and check the flags in SubscriptionPrefs. They also raise
 * interstitials through EventReporter and count the dialogs that appear.
 */
package com.renroro.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.ixtafen.lib.billing.EasyBilling2;
import com.ixtafen.lib.billing.core.handler.BillingHandler;
import com.ixtafen.paperone.R;
import com.k3d.engine.core.EngineRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import app.engine.GameContext;
import app.engine2.SubscriptionPrefs;
import event.EventParams;
import events.EventReporter;

/** MainActivity with its MainPage as the launcher starts them (MainActivity.onDestroy is never run: it ends the process). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.NoWallpaper.class)
public class MainActivityTest {
    /** Robolectric 4.18.1's WallpaperManager shadow names an API 36 class that SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class NoWallpaper {
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            // Null means that no live wallpaper is set.
            return null;
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where billing answers and dialogs
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each provider the package declares is created from its class name with its own
        // ProviderInfo, as the system does before the first activity. A class that cannot be
        // loaded makes start throw.
        for (ProviderInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the GL surface and its first frame (its own thread on a device), which build the scene
        EngineRenderer renderer = GameContext.getEngine();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        // The first frame builds the scene, so it comes after the surface calls and before the
        // activity is used.
        renderer.onDrawFrame(null);
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Accepting the privacy dialog when it is up means that later dialog counts and
        // latest-dialog checks see only the dialogs the tests cause.
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.ew_policy_accept).performClick();
            idle();
        }
        return activity;
    }

    @After
    public void clearPurchases() {
        // BillingHandler's purchases are static and would otherwise reach the next test.
        BillingHandler.clearPurchases();
    }

    /** remove_ad sets no-ads but unlocks nothing; any other owned product unlocks all. */
    @Test
    public void ownedPurchasesSetNoAdsAndUnlockAll() throws Exception {
        // Added before start, so the store already owns it when billing first answers.
        BillingHandler.addPurchase("remove_ad");
        start();
        // what the pages ask on connection (billing connects once a process)
        EasyBilling2.queryPurchases("inapp-non-consumable");
        idle();
        assertTrue(SubscriptionPrefs.getInstance().isNoAds());
        assertFalse(SubscriptionPrefs.getInstance().isAllUnlocked());

        // A subscription added later reaches the flags only through a new subs query.
        BillingHandler.addPurchase("yearly");
        EasyBilling2.queryPurchases("subs");
        idle();
        assertTrue(SubscriptionPrefs.getInstance().isAllUnlocked());
    }

    /** After a no-ads purchase the saves' interstitial requests show nothing. */
    @Test
    public void aNoAdsUserGetsNoInterstitial() throws Exception {
        BillingHandler.addPurchase("remove_ad");
        start();
        EasyBilling2.queryPurchases("inapp-non-consumable");
        idle();
        // The count before the requests; any interstitial shown would raise it.
        int shown = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < 2; i++) {
            // Each request names an ad id, and neither of the two may show a dialog.
            EventReporter.report("main", "show_interstitial", new EventParams.Builder().put("ad_id", "ad_returnlist").build());
            idle();
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** The main page shows interstitials on request; every second one closed offers no-ads. */
    @Test
    public void everySecondClosedInterstitialOffersNoAds() throws Exception {
        start();
        for (int i = 0; i < 2; i++) {
            // Before each request, the latest dialog is not the no-ads offer, so the offer cannot
            // come from start or from the first closed ad.
            assertFalse(ShadowDialog.getLatestDialog() instanceof NoAdsDialog);
            EventReporter.report("main", "show_interstitial", new EventParams.Builder().put("ad_id", "test").build());
            idle();
            Dialog ad = ShadowDialog.getLatestDialog();
            assertTrue(ad.isShowing());
            // Closing the ad counts toward the offer, and the second closing brings up
            // NoAdsDialog.
            ad.dismiss();
            idle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoAdsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
