/*
 * Runs the engine without a real GL thread. The Docker activity builds EnginePage, whose onCreate
 * makes the Scene, EngineRenderer and SceneView and registers them in GameContext; startEngine
 * then calls the renderer's surface callbacks by hand at 480×800. Each frame advances the clock 16
 * ms and draws once, which runs queued physics posts, touches and tweens. Touches are posted as
 * the page's down, move and up runnables, which read their position from BitmapUtil.
 */
package com.k3d.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.k3d.engine.GLSurfaceView11;
import com.renroro.paper.MainPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.TimeUnit;

import app.engine.BitmapUtil;
import app.engine.GameContext;
import app.engine.SceneView;
import app.engine2.FocusStack;
import app.engine2.TouchDispatcher;
import color.ColorValue;
import com.selvinor.page.BasePageActivity;
import com.selvinor.page.PageDocker;
import easing.Tween;
import easing.TweenValue;
import imageutil.BlurEffect;
import imageutil.FadeEffect;
import render.DraggablePanel;
import render.GridMeshUpdater;
import render.ParticleBurst;
import sprite.Node;
import ui.BaseScene;

/**
 * The engine in its page, driven as the GL thread would drive it: surface created and sized, then
 * frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineFrameTest.NoWallpaper.class)
public class EngineFrameTest {
    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names an API 36 class, which SDK 35 lacks;
     * RendererActivity only asks whether a live wallpaper is set.
     */
    @Implements(WallpaperManager.class)
    public static class NoWallpaper {
        /**
         * Returning null tells the page that no live wallpaper is set.
         */
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return null;
        }
    }

    /**
     * startEngine sets these afresh before each test, from the page and from GameContext.
     */
    private EngineRenderer renderer;
    private GLSurfaceView11 view;
    private EnginePage page;
    private Scene scene;

    /** What MainPage (the start) adds to RendererActivity. */
    public static class EnginePage extends RendererActivity {
        /**
         * startEngine finds this instance as the first child of the docker's OpenGL layout.
         */
        public EnginePage(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The scene comes first because the renderer is built over it. The renderer goes into
            // GameContext before the view exists, and the view is configured before setRenderer
            // attaches the renderer.
            super.onCreate(savedInstanceState);
            // Assigns the page's inherited scene field, which startEngine reads back as
            // page.scene.
            scene = new Scene(this);
            EngineRenderer renderer = new EngineRenderer(scene);
            GameContext.setEngine(renderer);
            _glSurfaceView = new SceneView(getDocker());
            _glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceViewConfig();
            _glSurfaceView.setRenderer(renderer);
            _glSurfaceView.setRenderMode(0);
            // GameContext.getGlView returns this view to startEngine, which posts touches through
            // it.
            GameContext.setGlView(_glSurfaceView);
            onCreateSetContentView();
        }

        @Override
        public void initScene() {
            GameContext.setScene(scene);
            GameContext.setGestureHandler(new TouchDispatcher(scene));
            GameContext.setOverlay(new FocusStack());
        }
    }

    /**
     * The activity that hosts EnginePage. getPageClass names the page to build, and the
     * FrameLayout made in setupContent is both the content view and the layout that receives the
     * page.
     */
    public static class Docker extends PageDocker {
        FrameLayout layout;

        @Override
        public Class<? extends BasePageActivity> getPageClass() {
            return EnginePage.class;
        }

        @Override
        public void setupContent() {
            layout = new FrameLayout(this);
            setContentView(layout);
        }

        @Override
        public FrameLayout getOpenGlLayout() {
            return layout;
        }
    }

    @Before
    public void startEngine() {
        // Killing all tweens first stops any tween left running by an earlier test from stepping
        // in this test's frames.
        Tween.killAll();
        Docker docker = Robolectric.buildActivity(Docker.class).setup().get();
        page = (EnginePage) docker.layout.getChildAt(0);
        scene = page.scene;
        renderer = GameContext.getEngine();
        view = GameContext.getGlView();
        // These are the GL thread's calls, made here by hand with null GL objects and before any
        // frame is drawn.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
    }

    /**
     * Each frame moves the Robolectric clock 16 ms before drawing, so n frames span 16·n ms of
     * clock time.
     */
    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            ShadowSystemClock.advanceBy(16, TimeUnit.MILLISECONDS);
            renderer.onDrawFrame(null);
        }
    }

    /** Posts a touch as MainPage.dispatchTouchEvent does; the page's runnable reads the position. */
    private void touch(int action, float x, float y) {
        BitmapUtil.touchX = x;
        BitmapUtil.touchY = y;
        // Action 0 posts the down runnable, 1 the move runnable, and anything else the up
        // runnable. The position must be in BitmapUtil before the post, and the frame after the
        // post runs the queued runnable.
        view.postTouch(action == 0 ? page.downRunnable : action == 1 ? page.moveRunnable : page.upRunnable);
        frames(1);
    }

    /** A touch through MainPage.dispatchTouchEvent (UI thread), which queues it for the GL thread. */
    private static void dispatch(MainPage main, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 240, 400, 0);
        main.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void nodeGetsItsTextureAndTweenReachesTargetOnTime() {
        Node node = new Node(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        // Added through the physics queue, the node joins the scene only when the next frame runs
        // that queue. Joining gives it the first texture held.
        GameContext.getPhysics().post(() -> scene.addChild(node));
        frames(1);
        assertEquals(scene, node.getParent());
        assertTrue(node.textureIndex > 0);
        assertEquals(1, GameContext.getTextures().getTextureCount());

        int[] done = {0};
        // The tween runs half a second toward x 100 and alpha 0. After 29 frames it is not
        // complete; on the 30th, the callback runs once and both end values hold exactly.
        Tween.create(node, 0.5f, new TweenValue("x", 100f), new TweenValue("alpha", 0)).setOnComplete(() -> done[0]++);
        frames(29);
        assertEquals(0, done[0]);
        assertTrue(node.getX() < 100f);
        frames(1);
        assertEquals(1, done[0]);
        assertEquals(100f, node.getX(), 0.001f);
        assertEquals(0f, node.opacity, 0f);

        // Detaching frees the node's texture, so no textures remain.
        node.detachFromParent();
        assertEquals(0, GameContext.getTextures().getTextureCount());
    }

    @Test
    public void touchReachesTopmostNodeUnderIt() {
        int[] clicks = new int[2];
        // With positions taken from the surface centre (240, 400), below covers x 140 to 340, and
        // above, moved 50 right, covers 240 to 340. So x 300 is on both nodes, x 180 is only on
        // below, and (20, 20) is on neither.
        Node below = new Node(200, 200, 1, 1);
        Node above = new Node(100, 100, 1, 1);
        above.setX(50);
        below.setOnTouchListener(new TouchDispatcher.TouchAdapter() {
            @Override public void onClick() { clicks[0]++; }
        });
        above.setOnTouchListener(new TouchDispatcher.TouchAdapter() {
            @Override public void onClick() { clicks[1]++; }
        });
        scene.addChild(below);
        scene.addChild(above);

        touch(0, 240 + 60, 400);   // on both: the one drawn above takes it
        touch(2, 240 + 60, 400);
        touch(0, 240 - 60, 400);   // only on the lower one
        touch(2, 240 - 60, 400);
        touch(0, 20, 20);          // on neither
        touch(2, 20, 20);
        // One click each: the first tap went only to above, the second only to below, and the
        // third to no node.
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);
    }

    @Test
    public void quickSecondTapKeepsTheFirstClick() {
        int[] clicks = {0};
        Node b = new Node(100, 100, 1, 1);
        b.setOnTouchListener(new TouchDispatcher.TouchAdapter() {
            @Override public void onClick() { clicks[0]++; }
        });
        scene.addChild(b);
        // MainPage is built only for its dispatchTouchEvent.
        MainPage main = new MainPage(page.getContext());
        dispatch(main, MotionEvent.ACTION_DOWN);
        frames(1);
        dispatch(main, MotionEvent.ACTION_UP);     // its release still queued on the GL thread
        // The second tap's down and up are queued behind the first tap's up, and the single frame
        // below runs all three. Both taps must count, so a quick second press does not cancel the
        // first click.
        dispatch(main, MotionEvent.ACTION_DOWN);
        dispatch(main, MotionEvent.ACTION_UP);
        frames(1);
        assertEquals(2, clicks[0]);
    }

    @Test
    public void backClosesNewestOverlayThenGoesOnceToTheScene() {
        int[] backs = {0};
        BaseScene home = new BaseScene(0, 0, 1, 1) {
            @Override public void onBackPressed() { backs[0]++; }
        };
        // home takes a back once no overlay is left. The menu is registered as an overlay and
        // joins the scene on the next frame.
        scene.addChild(home);
        GameContext.getOverlay().setBackHandler(home);
        Node menu = new Node(100, 100, 1, 1);
        GameContext.getOverlay().register(menu);
        frames(1);
        assertEquals(scene, menu.getParent());

        // Three backs are made, each posted to the physics queue and run by one frame. The first
        // closes the menu without reaching home, the second reaches home, and a final count of 1
        // shows that the third did not call home again.
        for (int i = 0; i < 3; i++) {
            GameContext.getPhysics().post(() -> GameContext.getOverlay().dispatchBack());
            frames(1);
            if (i == 0) {
                assertNull(menu.getParent());
                assertEquals(0, backs[0]);
            }
        }
        assertEquals(1, backs[0]);
    }

    @Test
    public void panelFollowsDragThenFlingsToItsBoundAndCullsChildren() {
        // A 480×400 vertical panel over 1200 px of content scrolls through 1200 − 400 = 800 px.
        // The content starts at y −200, so its bound is −200 − 800 = −1000. near, at 250, lies
        // within the first 400 px, and far, at 900, does not, which explains the first visibility
        // checks.
        DraggablePanel panel = new DraggablePanel(480, 400);
        panel.vertical = true;
        panel.setBounds(480, 1200);
        Node near = new Node(100, 100, 1, 1);
        Node far = new Node(100, 100, 1, 1);
        near.setX(240);               // content positions run from the panel's top left
        near.setY(250);
        far.setY(900);
        int[] clicks = {0};
        near.setOnTouchListener(new TouchDispatcher.TouchAdapter() {
            @Override public void onClick() { clicks[0]++; }
        });
        panel.content.addChild(near);
        panel.content.addChild(far);
        scene.addChild(panel);
        frames(1);
        assertTrue(near.isVisible());
        assertFalse(far.isVisible());

        touch(0, 240, 450);          // on "near" (250 below the panel's top): the press goes on to the panel
        assertTrue(panel.tracking);
        // Moving from y 450 to 300 drags the content up 150, from −200 to −350.
        touch(1, 240, 300);
        assertEquals(-200f - 150f, panel.content.getY(), 0.001f);
        touch(2, 240, 300);          // a fast drag: the fling overshoots and is held at the bound
        assertFalse(panel.tracking);
        // 42 frames, about 0.67 s, let the fling run out and settle at the bound. The view now
        // covers content 800 to 1200, so only far is shown, and the press that turned into a drag
        // gives near no click.
        frames(42);
        assertEquals(-1000f, panel.content.getY(), 0.001f);
        assertFalse(near.isVisible());
        assertTrue(far.isVisible());
        assertEquals(0, clicks[0]);
    }

    @Test
    public void effectsRunOnSceneNodes() {
        // FadeEffect: down to half, then back.
        Node button = new Node(100, 100, 1, 1);
        scene.addChild(button);
        // The fade reaches half opacity after 9 frames and is back to full 18 frames later.
        FadeEffect.fadeOut(button);
        frames(9);
        assertEquals(0.5f, button.opacity, 0f);
        frames(18);
        assertEquals(1f, button.opacity, 0f);

        // ParticleBurst: the node goes, ten particles fly and remove themselves.
        Node tile = new Node(200, 200, 1, 1);
        scene.addChild(tile);
        // The burst takes the tile out and adds ten particles, so the scene holds the button plus
        // ten. After 78 frames, every particle has removed itself.
        new ParticleBurst(tile);
        assertNull(tile.getParent());
        assertEquals(11, scene.getChildCount());
        frames(78);
        assertEquals(1, scene.getChildCount());

        // BlurEffect: two render targets; the sprite shows and reaches the tint; cancelling
        // (taking it out mid-blur) shows the source again.
        Node masked = BlurEffect.blurSprite(button, "bg", 700, 350, new ColorValue(55, 155, 255, 255), false);
        assertEquals(2, GameContext.getRenderer().getCount());
        assertFalse(masked.isVisible());
        scene.addChild(masked);
        frames(24);
        assertTrue(masked.isVisible());
        assertEquals(55, masked.getColor().a);
        assertEquals(155, masked.getColor().b);
        // A second blur is taken out after 5 frames while the button is hidden, and detaching it
        // mid-blur shows the button again.
        Node again = BlurEffect.blurSprite(button, "bg2", 700, 350, new ColorValue(0, 0, 0, 255), false);
        scene.addChild(again);
        frames(5);
        button.setVisible(false);
        again.detachFromParent();
        assertTrue(button.isVisible());

        // GridMeshUpdater: border cells keep their 20 px, the middle ones stretch.
        Node shadow = new Node(200, 200, 10, 10);
        GridMeshUpdater.updateGridVertices(shadow, 40, 400, 300, 10, 10);
        FloatVertexBuffer v = shadow.getAttributes().getVertices();
        assertEquals(-200f, v.getX(0) * 256, 0.01f);
        assertEquals(-180f, v.getX(1) * 256, 0.01f);
        assertEquals(0f, v.getX(5) * 256, 0.01f);
        assertEquals(180f, v.getX(9) * 256, 0.01f);
        assertEquals(-130f, v.getY(11) * 256, 0.01f);
    }
}
