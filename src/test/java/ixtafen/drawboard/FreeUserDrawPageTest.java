/*
 * Drives the drawing page as a free user through the whole activity window. openDrawingPage builds
 * MainActivity, calls the engine renderer's surface callbacks by hand, posts the analytics event
 * that asks for the page, and returns the layout's second child. touch and tap dispatch
 * MotionEvents at a view's position in the window and then idle the main looper. The first test
 * checks that locked tools bring up BuyDialog until BillingHandler holds a purchase. The second
 * checks that layer controls answer taps near their lower edge, with and without the banner.
 */
package ixtafen.drawboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.ixtafen.ads.InitContentProvider;
import com.ixtafen.lib.billing.core.handler.BillingHandler;
import com.ixtafen.paperone.R;
import com.k3d.engine.core.EngineRenderer;
import com.k3d.engine.core.Scene;
import com.renroro.paper.MainActivity;
import com.renroro.paper.MainPage;
import com.renroro.paper.view.GalleryTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import analytics.AnalyticsEvent;
import app.engine.GameContext;
import app.engine2.SubscriptionPrefs;
import events.EventReporter;

/**
 * A free user on the drawing page that MainActivity opens, at the start's screen (720x1280); taps
 * come through the activity's window as a finger's would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = GalleryTest.NoWallpaper.class)
public class FreeUserDrawPageTest {
    /**
     * Rebuilt by every openDrawingPage; touch dispatches through it, so the taps are hit-tested
     * over the whole window and not sent to one view.
     */
    private MainActivity docker;
    /**
     * The layout's first child. It is destroyed at the start of the next openDrawingPage and again
     * in end, so a test that opens the page twice leaves only one page alive.
     */
    private MainPage main;

    @After
    public void end() throws Exception {
        // Destroys only the latest page; any earlier one was destroyed when openDrawingPage
        // replaced it.
        main.performDestroy$paper();
        // Clears purchases, so a yearly purchase added by one test does not unlock features in the
        // next.
        BillingHandler.clearPurchases();
    }

    private static void idle() {
        // Runs the looper's tasks while advancing the clock by one second, so work posted with a
        // delay inside that second runs too, not just work due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** MainActivity, and the drawing page that the gallery's new-picture tile asks MainPage for. */
    private View openDrawingPage() {
        if (main != null) main.performDestroy$paper();
        // The content provider is set up before the activity is built, the order the platform uses
        // at app start.
        Robolectric.setupContentProvider(InitContentProvider.class);
        docker = Robolectric.buildActivity(MainActivity.class).setup().get();
        main = (MainPage) docker.getOpenGlLayout().getChildAt(0);
        // The surface callbacks get null GL arguments and the size from Scene. One frame is drawn
        // before the page is asked for, so engine state is set up first.
        EngineRenderer renderer = GameContext.getEngine();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, Scene.screenWidth, Scene.screenHeight);
        renderer.onDrawFrame(null);
        // With no picture entity, the page opens on a new picture rather than a saved one.
        AppState.pictureEntity = null;
        EventReporter.post(new AnalyticsEvent("main", "startDrawBoardActivity"));
        idle();
        // The page is added over MainPage as the layout's second child, which exists only after
        // idle() has run the posted work.
        return docker.getOpenGlLayout().getChildAt(1);
    }

    /** A finger at the view's middle, at fy of its height. */
    private void touch(View view, float fy, int... actions) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The finger is at the horizontal middle and at fy of the height. For example, a 100x40
        // view at window (20, 500) with fy 0.95 gives x = 70 and y = 538.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * fy;
        // Every action shares one timestamp as both downTime and eventTime, so DOWN followed by UP
        // is an instant tap.
        long now = SystemClock.uptimeMillis();
        for (int action : actions) {
            docker.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        // Idles once after all the actions, so click handlers posted by the UP have run before the
        // caller checks anything.
        idle();
    }

    private void tap(View view, float fy) {
        touch(view, fy, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    private static BuyDialog buyDialogShown() {
        // ShadowDialog keeps the last shown dialog even after it is dismissed, so the isShowing
        // check makes each call need a fresh dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BuyDialog && dialog.isShowing());
        return (BuyDialog) dialog;
    }

    /** The paid pens, the text tool and the custom colour offer the buy dialog; only the store's purchase opens them. */
    @Test
    public void lockedFeaturesOfferTheBuyDialog() {
        View page = openDrawingPage();
        tap(page.findViewById(R.id.nowpen), 0.5f);
        // pen_magic is tapped right after nowpen. The dialog must appear and the brush must stay
        // as it was.
        tap(page.findViewById(R.id.pen_magic), 0.5f);
        BuyDialog buy = buyDialogShown();
        // Clicking the yearly offer while BillingHandler holds no purchase must leave everything
        // locked and the brush unchanged.
        buy.findViewById(R.id.llBuyYear).performClick();
        idle();
        assertFalse(SubscriptionPrefs.getInstance().isAllUnlocked());
        assertFalse("MagicBrush".equals(AppState.drawingView.getBrush().getName()));
        // Dismissed before the next tap, so the next buyDialogShown check can only pass on a newly
        // shown dialog.
        buy.dismiss();

        tap(page.findViewById(R.id.toolbar_addtext), 0.5f);
        buyDialogShown().dismiss();
        // No text box was added behind the dialog.
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.textLayout)).getChildCount());

        tap(page.findViewById(R.id.chooserColor), 0.5f);
        tap(page.findViewById(R.id.colorMeters), 0.5f);
        buy = buyDialogShown();
        // This time the yearly purchase is recorded before the click, so the same click now
        // unlocks everything.
        BillingHandler.addPurchase("yearly");
        buy.findViewById(R.id.llBuyYear).performClick();
        idle();
        assertTrue(SubscriptionPrefs.getInstance().isAllUnlocked());
        // After unlocking, the same colorMeters tap must open the colour picker instead of the buy
        // dialog.
        tap(page.findViewById(R.id.colorMeters), 0.5f);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
    }

    /**
     * With the banner and without, a finger at the lower edge of the layer button, the add button
     * and the bottom thumbnail reaches them, and a thumbnail dropped on the bin asks to remove it.
     */
    @Test
    public void layerControlsLieAboveTheToolRow() throws Exception {
        for (boolean banner : new boolean[]{true, false}) {
            // The second pass turns ads off with setNoDas before the page is reopened; nothing
            // here turns them back on.
            if (!banner) SubscriptionPrefs.getInstance().setNoDas();
            View page = openDrawingPage();
            // Proves the two passes differ: the banner has a height only while ads are on.
            assertEquals(banner, page.findViewById(R.id.gameBannerLayout).getHeight() > 0);
            ViewGroup manager = page.findViewById(R.id.layerManager);
            // fy 0.95 puts the finger 5% of the height above the lower edge, about 2 px on a 48 px
            // button.
            tap(page.findViewById(R.id.icon_layer), 0.95f);
            assertEquals(View.VISIBLE, manager.getVisibility());
            tap(manager.findViewById(R.id.layermanager_add), 0.95f);
            // The add button gives a second layer; layers.get(0) below is the bottom one.
            assertEquals(2, AppState.drawingView.getLayerData().size());
            LayerManagerLayout.LayerNode bottom = ((LayerManagerLayout) manager).layers.get(0);
            tap(bottom.smallLayer, 0.95f);
            // The tap on the bottom thumbnail must make its layer_top view visible.
            assertEquals(View.VISIBLE, bottom.smallLayer.findViewById(R.id.layer_top).getVisibility());

            View top = ((LayerManagerLayout) manager).layers.get(1).smallLayer;
            touch(top, 0.5f, MotionEvent.ACTION_DOWN);
            Thread.sleep(700); // the long press is timed on a Timer thread
            // Idling after the sleep lets the main looper run anything the long press handed back
            // to it.
            idle();
            int[] bin = new int[2];
            View delete = manager.findViewById(R.id.layermanager_delete);
            delete.getLocationInWindow(bin);
            long now = SystemClock.uptimeMillis();
            // MOVE and then UP at the bin's left edge and vertical middle. The finger is still
            // down from the long press, so this acts as a drag and drop.
            float y = bin[1] + delete.getHeight() / 2f;
            docker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bin[0], y, 0));
            docker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bin[0], y, 0));
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Confirming must leave one layer.
            assertEquals(1, AppState.drawingView.getLayerData().size());
        }
    }
}
