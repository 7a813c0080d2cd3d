/*
 * Shows NoAdsDialog inside a fully launched MainActivity and presses Buy. Before each test, the
 * process-wide billing listeners and the double-tap guard are reset. tapBuy builds the activity,
 * gives the renderer its surface calls and first frame, runs both purchase queries, clicks Buy and
 * idles. The tests then read SubscriptionPrefs and check whether the dialog is still up.
 */
package com.renroro.paper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtafen.ads.InitContentProvider;
import com.ixtafen.lib.billing.EasyBilling;
import com.ixtafen.lib.billing.EasyBilling2;
import com.ixtafen.lib.billing.core.handler.BillingHandler;
import com.ixtafen.paperone.R;
import com.k3d.engine.core.EngineRenderer;
import com.k3d.engine.core.Scene;
import com.renroro.paper.view.GalleryTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import app.engine.GameContext;
import app.engine2.SubscriptionPrefs;
import util.ClassLoaderUtil;

/** The no-ads dialog in the app's own MainActivity: Buy goes through MainPage's "remove_ad" to the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryTest.NoWallpaper.class)
public class NoAdsDialogTest {
    private MainPage page;

    /**
     * Process statics that outlive each test's activities: EasyBilling's listeners (MainActivity.onDestroy,
     * which removes its own, ends the process) and the double-tap guard's last tap.
     */
    @Before
    public void start() throws Exception {
        // Clearing the list by reflection drops listeners that earlier activities left registered,
        // so only this test's listeners hear the billing answers.
        Field listeners = EasyBilling.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        // A last-tap time of 0 keeps the Buy click from being dropped as too close to a tap in an
        // earlier test.
        Field lastTap = ClassLoaderUtil.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0L);
        // The ads library's provider is set up before MainActivity is built, as at app start.
        Robolectric.setupContentProvider(InitContentProvider.class);
    }

    @After
    public void end() {
        // The page that each test built is destroyed here, since the activity's own destroy is
        // never run.
        page.performDestroy$paper();
        BillingHandler.clearPurchases();
    }

    private NoAdsDialog tapBuy() {
        MainActivity docker = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainPage is the first child of the activity's OpenGL layout.
        page = (MainPage) docker.getOpenGlLayout().getChildAt(0);
        EngineRenderer renderer = GameContext.getEngine(); // the GL thread's start: the scene and its handler
        renderer.onSurfaceCreated(null, null);
        // The surface is sized to the Scene's screen dimensions.
        renderer.onSurfaceChanged(null, Scene.screenWidth, Scene.screenHeight);
        renderer.onDrawFrame(null);
        NoAdsDialog dialog = new NoAdsDialog(docker);
        dialog.show();
        // what MainPage's listener asks once connected (the stand-in connects once a process)
        EasyBilling2.queryPurchases("inapp-non-consumable");
        EasyBilling2.queryPurchases("subs");
        // Idling delivers both query answers to the listeners before Buy is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.tvBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void buyWithNothingPaidStaysUnpaid() {
        NoAdsDialog dialog = tapBuy();
        // With nothing owned, Buy leaves the dialog open and sets neither flag.
        assertTrue(dialog.isShowing());
        assertFalse(SubscriptionPrefs.getInstance().isNoAds());
        assertFalse(SubscriptionPrefs.getInstance().isAllUnlocked());
    }

    /** Purchases the store holds reach MainPage's, MainActivity's and the dialog's listeners. */
    @Test
    public void paidPurchasesUnlockAndRemoveAds() {
        // Both purchases are in the store before the activity starts, so the queries return them,
        // both flags are set and the dialog closes.
        BillingHandler.addPurchase("yearly");
        BillingHandler.addPurchase("remove_ad");
        NoAdsDialog dialog = tapBuy();
        assertTrue(SubscriptionPrefs.getInstance().isAllUnlocked());
        assertTrue(SubscriptionPrefs.getInstance().isNoAds());
        assertFalse(dialog.isShowing());
    }
}
