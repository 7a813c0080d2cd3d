/*
 * Holds process-wide references in static fields with plain getters and setters: the context,
 * layout container, GL view, scene, renderers, textures, handler, input dispatcher, overlay,
 * callback and ad helper. Each field stays null until its setter runs, so setup code must call the
 * setters before other code reads them. getBannerOffset computes the height a banner takes, and a
 * block of extra getters returns the same fields under other names.
 */
package app.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.ixtafen.lib.ad.IxtafenAd;
import com.k3d.engine.GLSurfaceView11;
import com.k3d.engine.core.TextureManager;
import com.k3d.engine.core.EngineCallback;
import com.k3d.engine.core.EngineRenderer;
import com.k3d.engine.core.FrameBufferManager;
import com.k3d.engine.core.RunnableQueue;
import com.k3d.engine.core.Scene;

import app.engine2.FocusStack;
import app.engine2.FontConfig;
import app.engine2.SubscriptionPrefs;
import app.engine2.TouchDispatcher;
import helper.AdHelper;
import app.App;
import util.ClassLoaderUtil;

/**
 * 游戏运行时上下文。
 * 集中管理所有全局引用。
 */
public class GameContext {

    // ==================== 核心引用 ====================
    private static Context appContext;
    private static FrameLayout container;
    private static GLSurfaceView11 glView;
    private static Scene scene;
    private static EngineRenderer engine;
    private static FrameBufferManager renderer;
    private static Handler handler;

    private static AdHelper audio;

    // ==================== 资源 ====================
    private static TextureManager textures;

    // ==================== 输入 ====================
    private static TouchDispatcher gestureHandler;

    private static FocusStack overlay;
    private static FontConfig hud;
    private static EngineCallback callback;

    private static RunnableQueue physics;

    // ==================== Accessor ====================

    public static Context getContext() { return appContext; }
    /**
     * Only an Activity is accepted, so getContext and its alias getters return that Activity.
     */
    public static void setAppContext(Activity ctx) { appContext = ctx; }

    public static Scene getScene() { return scene; }
    public static void setScene(Scene s) { scene = s; }

    public static FrameLayout getContainer() { return container; }
    public static void setContainer(FrameLayout c) { container = c; }

    public static GLSurfaceView11 getGlView() { return glView; }
    public static void setGlView(GLSurfaceView11 v) { glView = v; }

    public static EngineRenderer getEngine() { return engine; }
    public static void setEngine(EngineRenderer e) { engine = e; }

    public static FrameBufferManager getRenderer() { return renderer; }
    public static void setRenderer(FrameBufferManager r) { renderer = r; }

    public static TextureManager getTextures() { return textures; }
    public static void setTextures(TextureManager t) { textures = t; }

    public static FocusStack getOverlay() { return overlay; }
    public static void setOverlay(FocusStack o) { overlay = o; }

    public static void setHud(FontConfig h) { hud = h; }

    // ==================== 输入 Accessor ====================
    public static TouchDispatcher getGestureHandler() { return gestureHandler; }
    public static void setGestureHandler(TouchDispatcher h) { gestureHandler = h; }

    // ==================== 回调 Accessor ====================
    public static EngineCallback getCallback() { return callback; }
    public static void setCallback(EngineCallback r) { callback = r; }

    /** Banner 占用高度，无广告时为 0 */
    public static int getBannerOffset() {
        // When isNoDas is true, no banner space is reserved.
        if (app.engine2.SubscriptionPrefs.getInstance().isNoDas()) {
            return 0;
        }
        // Banner height plus a 6 dp margin in pixels; with a 150 px banner and dp2px(6) returning
        // 18, the offset is 168.
        return IxtafenAd.getBannerHeight(App.getContext()) + ClassLoaderUtil.dp2px(6);
    }

    public static int getTopOffset() {
        return 0;
    }

    public static Handler getHandler() { return handler; }
    public static void setHandler(Handler h) { handler = h; }

    public static RunnableQueue getPhysics() { return physics; }
    // ==================== Other names of the getters above ====================
    public static Context currentContext() { return getContext(); }
    /**
     * Each getter in this block calls a primary getter, so it sees the same value after every
     * setter call.
     */
    public static Context get() { return getContext(); }
    public static Context getAppContext() { return getContext(); }
    /**
     * The int offset is widened to float, so 168 becomes 168.0f.
     */
    public static float getInsetHeight() { return getBannerOffset(); }
    public static FocusStack getSceneRegistry() { return getOverlay(); }
    public static FrameLayout getRootLayout() { return getContainer(); }
    public static GLSurfaceView11 getRenderThread() { return getGlView(); }
    public static GLSurfaceView11 getSurfaceView() { return getGlView(); }
    public static EngineRenderer getRenderTargets() { return getEngine(); }
    public static FrameBufferManager getTextureCache() { return getRenderer(); }
    public static TouchDispatcher getTouchTracker() { return getGestureHandler(); }

    public static void setPhysics(RunnableQueue p) { physics = p; }

    public static AdHelper getAudio() { return audio; }
    public static void setAudio(AdHelper a) { audio = a; }
}
