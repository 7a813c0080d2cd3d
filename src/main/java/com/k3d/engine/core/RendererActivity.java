/*
 * Hosts the scene's GL surface view in a page and bridges the Android lifecycle and touch input to
 * the engine. onCreate registers the hosting activity with GameContext and creates the three
 * handlers that the handler getters return, alongside runnables that call the empty onInitScene,
 * onUpdateScene and onDrawInit hooks. Touch runnables scale the last touch point and feed
 * GameContext's gesture handler. onPause ends any touch, sets render mode 0 and detaches the
 * scene; onResume resumes the view, requests a frame and, when a scene and gesture handler exist,
 * starts the engine and re-attaches the scene.
 */
package com.k3d.engine.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.engine.BitmapUtil;
import app.engine.GameContext;
import app.engine.GestureLayer;
import app.engine.SceneView;
import app.renderer.SceneHandlers;
import com.k3d.engine.GLSurfaceView11;
import com.selvinor.page.PageActivity;

/**
 * Page that hosts the GL surface view and dispatches the scene callbacks.
 */
public class RendererActivity extends PageActivity implements SceneHandlers {
    /**
     * Page name
     */
    private final String mPageName = "com.renroro.K3dEngine";

    /**
     * Surface view the scene is rendered on
     */
    protected SceneView _glSurfaceView;

    /**
     * Scene
     */
    public Scene scene;
    /**
     * Whether coverage anti-aliasing is used
     */
    protected boolean mUsesCoverageAa;
    /**
     * Layout
     */
    public FrameLayout frameLayout;
    private boolean _renderContinuously;
    /**
     * The hosting activity from getDocker(), set in onCreate.
     */
    private Activity mContext;

    public RendererActivity(Context context) {
        super(context);
    }
    // ----------------------------------------------------------------------------------------------------------
    // Handler and Runnable
    // ----------------------------------------------------------------------------------------------------------

    /**
     * Init Handler
     */
    @Override
    public Handler getInitSceneHandler() {
        return _initSceneHander;
    }

    /**
     * Update Handler
     */
    @Override
    public Handler getUpdateSceneHandler() {
        return _updateSceneHander;
    }

    /**
     * Changed Handler
     */
    public Handler getChangedSceneHandler() {
        return _chnangeSceneHander;
    }

    /**
     * Changed Runnable
     */
    public Runnable getChangedSceneRunnable() {
        return _chnangeSceneRunnable;
    }

    /**
     * All three are null until onCreate; each is created there with new Handler(), so it posts to
     * the looper of the thread that ran onCreate.
     */
    protected Handler _initSceneHander, _updateSceneHander, _chnangeSceneHander;

    /**
     * Runnable that calls onDrawInit
     */
    final Runnable _chnangeSceneRunnable = new Runnable() {

        // Posting this runs the onDrawInit hook; onInitScene is reached through the init runnable
        // below.
        public void run() {
            onDrawInit();
        }
    };

    /**
     * Init Runnable
     */
    @Override
    public Runnable getInitSceneRunnable() {
        return _initSceneRunnable;
    }

    final Runnable _initSceneRunnable = new Runnable() {

        public void run() {
            onInitScene();
        }
    };

    /**
     * Update Runnable
     */
    @Override
    public Runnable getUpdateSceneRunnable() {
        return _updateSceneRunnable;
    }

    final Runnable _updateSceneRunnable = new Runnable() {

        public void run() {
            onUpdateScene();
        }
    };
    /**
     * Touch down event Runnable
     */
    protected Runnable downRunnable = new Runnable() {
        public void run() {
            // BitmapUtil.touchX and touchY are multiplied by Scene.scaleX and scaleY before the
            // gesture handler sees them, e.g. touchX 540 with scaleX 0.5 gives 270.
            GameContext.getGestureHandler().touchDown(BitmapUtil.touchX * Scene.scaleX, BitmapUtil.touchY * Scene.scaleY);
        }
    };
    /**
     * Move event Runnable
     */
    protected Runnable moveRunnable = new Runnable() {
        public void run() {
            GameContext.getGestureHandler().touchMove(BitmapUtil.touchX * Scene.scaleX, BitmapUtil.touchY * Scene.scaleY);
        }
    };
    /**
     * Touch up event Runnable
     */
    protected Runnable upRunnable = new Runnable() {
        public void run() {
            try {
                // Any exception is swallowed; onPause queues this unconditionally, whether or not
                // a touch is active.
                GameContext.getGestureHandler().touchUp(BitmapUtil.touchX * Scene.scaleX, BitmapUtil.touchY * Scene.scaleY);// Touch up
            } catch (Exception e) {
            }
        }
    };

    // ----------------------------------------------------------------------------------------------------------
    // Event Handlers
    // ----------------------------------------------------------------------------------------------------------
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getDocker();
        // Lets the window draw behind translucent status and navigation bars.
        getDocker().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getDocker().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        Log.i("K3dEngine", "RendererActivity onCreate");
        // Set before CheckWallpaper, which takes its context from GameContext.
        GameContext.setAppContext(getDocker());
        CheckWallpaper();// log whether a live wallpaper is set
        _initSceneHander = new Handler();
        _updateSceneHander = new Handler();
        _chnangeSceneHander = new Handler();

    }

    private void CheckWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(GameContext.getContext());
        WallpaperInfo wallpaper = wallpaperManager.getWallpaperInfo();
        // getWallpaperInfo returns null for a static image wallpaper, so null means no live
        // wallpaper.
        if (wallpaper != null) {
            Log.i("K3dEngine", "live wallpapers");
        } else {
            Log.i("K3dEngine", "static wallpapers");
        }
    }

    /**
     * On Pause
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("K3dEngine", "_glSurfaceView.onPause()");
        // Queued on the GL view so any gesture in progress gets a touch-up at the last touch point
        // before rendering stops.
        GameContext.getGlView().queueEvent(upRunnable);
        // The same mode 0 that renderContinuously(false) sets.
        GameContext.getGlView().setRenderMode(0);
        // Any exception here is swallowed, so the surface view below is still paused.
        try {
            GameContext.getGestureHandler().detachScene(this.scene);
        } catch (Exception e) {
        }
        if (_glSurfaceView != null) {
            _glSurfaceView.onPause();
        }
    }

    /**
     * On Resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("K3dEngine", "_glSurfaceView.onResume()");

        GameContext.setAppContext(getDocker());

        if (_glSurfaceView != null) {
            _glSurfaceView.onResume();
            // Requests one frame so the view redraws even when render mode is 0.
            _glSurfaceView.requestRender();
        }
        // The engine is started and the scene attached only when both a scene and a gesture
        // handler exist; onPause undoes the attachment.
        if (this.scene != null && GameContext.getGestureHandler() != null) {
            GameContext.getEngine().start();
            GameContext.getGestureHandler().attachScene(this.scene);
        }
    }

    public void iChanged() {

    }

    // ----------------------------------------------------------------------------------------------------------
    // Render functions
    // ----------------------------------------------------------------------------------------------------------
    /**
     * On Draw Init
     */
    public void onDrawInit() {
    }

    /**
     * Init drawScene
     */
    public void initDrawScene() {
    }

    /**
     * On Init Scene
     */
    public void onInitScene() {

    }

    /**
     * On Update Scene
     */
    public void onUpdateScene() {

    }

    /**
     * Maps true to render mode 1 and false to 0 and records the choice; _glSurfaceView must
     * already be set.
     */
    public void renderContinuously(boolean render) {
        this._renderContinuously = render;
        if (render) {
            _glSurfaceView.setRenderMode(1);
        } else {
            _glSurfaceView.setRenderMode(0);
        }
    }

    /**
     * Init Scene
     */
    @Override
    public void initScene() {
    }

    /**
     * Update Scene
     */
    @Override
    public void updateScene() {
    }

    /**
     * Request Rendering
     */
    public void requestRender() {
        // As with renderContinuously, _glSurfaceView must already be set.
        _glSurfaceView.requestRender();
    }

    // ----------------------------------------------------------------------------------------------------------
    // GLSurfaceView config
    // ----------------------------------------------------------------------------------------------------------
    /**
     * Wraps the surface view in a full-size layout and sets it as content.
     */
    protected void onCreateSetContentView() {
        // A GestureLayer filling its parent becomes the layout, with the surface view as its
        // child; the view must have no other parent for addView to succeed.
        frameLayout = new GestureLayer(getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.addView(this._glSurfaceView);

        this.setContentView(frameLayout);
        // The same layout is published through GameContext as the container.
        GameContext.setContainer(frameLayout);
    }

    /**
     * Returns Surface View.
     */
    protected GLSurfaceView11 glSurfaceView() {
        return this._glSurfaceView;
    }

    /**
     * Config for GLSurfaceView11.<br>
     */
    protected void glSurfaceViewConfig() {
        this._glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 2);
        // RGB_888 gives the window surface 24-bit RGB with no alpha channel.
        this._glSurfaceView.getHolder().setFormat(PixelFormat.RGB_888);
    }
}
