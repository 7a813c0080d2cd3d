/*
 * Runs MainActivity's start scenarios end to end and leaves screenshots and scene dumps behind.
 * launch resets the run name and step counter that save numbers its files with. It also stores the
 * activity that frames draws and topDialog filters by, so launch must come before any frames, tap
 * or save call in a run. Progress is read from static app state (AppState, GameContext,
 * DataManager). Every wait goes through frameUntil, so the looper's timers, the GL frames and
 * background work all advance together, and check turns a missed step into an AssertionError that
 * names it.
 */
package com.renroro.paper;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtafen.paperone.R;
import com.k3d.engine.core.EngineRenderer;
import com.ixtafen.greendao.PaperSpace;
import com.k3d.engine.core.Scene;
import com.renroro.paper.Database.DataManager;
import com.renroro.paper.view.CoverImageView;
import com.renroro.paper.view.ThumbnailSprite;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.engine.BitmapUtil;
import app.engine.GameContext;
import app.scene.SceneNode;
import ixtafen.drawboard.AppState;
import ixtafen.drawboard.DrawBoardActivity;
import ixtafen.drawboard.drawpad.DrawingView;

/**
 * The app's start (README): MainActivity built under Robolectric as the launcher starts it. This
 * class does the host's part: it creates the manifest's providers as a process start does, gives
 * the GL renderer its surface and its frames by hand (16 ms of the main looper's clock a frame),
 * and taps as a finger would. It walks a first run (privacy dialog, Agree, welcome, spaces), a
 * second run, and a first run whose privacy dialog is refused, and writes what it reaches to
 * target/screens/: a PNG of each Android screen and a text dump of the scene's nodes, since GL
 * draws nothing here. Run: mvn -B -ntp test -Dtest=StartRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = StartRun.NoWallpaper.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartRun {
    /**
     * Relative to the working directory, with one subfolder per run name.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * A 1×1 canvas: frames draws the window only so that layout and animations move on, not to
     * keep any pixels.
     */
    private final Canvas display = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    private Activity activity;
    private String run;
    /**
     * Numbering for saved files, reset by launch. save increments it before use, so the first file
     * of a run is numbered 01.
     */
    private int step;

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names an API 36 class that SDK 35 lacks;
     * RendererActivity only asks whether a live wallpaper is set.
     */
    @Implements(WallpaperManager.class)
    public static class NoWallpaper {
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            // Returning null reports that no live wallpaper is set.
            return null;
        }
    }

    @Test
    public void firstRunThenSecondRun() throws Exception {
        // Providers are created first, as a process would create them before its first activity.
        startProcess();
        Activity first = launch("first-run");
        Dialog privacy = topDialog();
        check(privacy != null && privacy.isShowing(), "no privacy dialog on the first run");
        save("privacy", first);
        privacy.findViewById(R.id.ew_policy_accept).performClick();
        // A few frames let the dialog's dismissal, and whatever it posts, run before the capture.
        frames(3);
        save("agreed", first);
        frames(40);
        save("welcome", first);
        check(frameUntil(StartRun::spacesShown), "the first run did not reach the spaces");
        frames(60);
        save("spaces", first);

        // find searches depth first, so this taps the first CoverImageView under spaceMain, which
        // opens that space.
        tap(first, find(AppState.paperSettings.spaceMain, n -> n instanceof CoverImageView));
        check(frameUntil(() -> AppState.paperView != null), "the space did not open");
        frames(60);
        save("space", first);
        // Counted before drawing, so the check after Done can require exactly one more tile.
        int tiles = pictures();
        // The tile with index -1 is the new-picture tile, the same one pictures() leaves out.
        tap(first, find(AppState.paperView, n -> n instanceof ThumbnailSprite && ((ThumbnailSprite) n).index == -1));
        check(frameUntil(() -> topPage(first) instanceof DrawBoardActivity), "the drawing page did not open");
        frames(30);
        save("drawing-page", first);
        // The stroke goes to the first DrawingView found inside the drawing page.
        stroke(first, findView(topPage(first), DrawingView.class));
        save("stroke", first);
        topPage(first).findViewById(R.id.done).performClick();
        // Both conditions are needed: the page coming back is not enough on its own, because the
        // tile count is updated from saved data.
        check(frameUntil(() -> topPage(first) instanceof MainPage && pictures() == tiles + 1),
                "Done did not bring back the space with the new picture");
        frames(60);
        save("saved", first);
        // Two dialogs follow the save, and Back closes each in turn. If no dialog is showing,
        // topDialog returns null and the call fails here.
        topDialog().onBackPressed();
        frames(30);
        save("login-offer", first);
        topDialog().onBackPressed();
        frames(30);
        save("space-with-new-picture", first);

        // The second launch runs in the same test, so it sees the stored data and the privacy
        // choice left by the first run.
        Activity second = launch("second-run");
        // Dialogs from the first run stay in the shown list, so only a dialog that is still
        // showing and has the accept button counts as a repeat.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            check(!dialog.isShowing() || dialog.findViewById(R.id.ew_policy_accept) == null,
                    "the second run showed the privacy dialog again");
        }
        check(frameUntil(StartRun::spacesShown), "the second run did not reach the spaces");
        frames(60);
        save("spaces", second);
    }

    @Test
    public void privacyRefused() throws Exception {
        startProcess();
        Activity main = launch("refused");
        Dialog privacy = topDialog();
        save("privacy", main);
        privacy.findViewById(R.id.ew_policy_disagree).performClick();
        frames(3);
        save("disagreed", main);
        // Disagreeing opens a second dialog, and its exit button is what ends the app.
        topDialog().findViewById(R.id.ew_policy_exit).performClick();
        frames(3);
        // MainActivity finishes; its onDestroy would then end the process (exitProcess), which
        // the host leaves out.
        check(main.isFinishing(), "Disagree did not end the app");
    }

    /** The providers that a process start creates before any activity. */
    private static void startProcess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // A package with no providers can report null, and the empty array then makes the loop do
        // nothing.
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            // Each provider is created with its manifest ProviderInfo, so it gets the authority
            // the manifest declares.
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /** MainActivity as the launcher starts it, then the GL surface that its view would get. */
    private Activity launch(String name) {
        run = name;
        step = 0;
        // Output left by an earlier run of the same name is deleted, so the folder holds only this
        // run's steps.
        File[] old = new File(SCREENS, name).listFiles();
        for (File file : old == null ? new File[0] : old) file.delete();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Work posted during setup runs before GameContext is read for the engine and the GL view.
        ShadowLooper.idleMainLooper();
        EngineRenderer renderer = GameContext.getEngine();
        View gl = GameContext.getGlView();
        // The surface callbacks arrive in the order a real GL surface gives them. The GL and
        // config arguments are null because nothing is drawn through GL here.
        renderer.onSurfaceCreated(null, null);
        // The surface takes the GL view's size as laid out by setup on the configured screen.
        renderer.onSurfaceChanged(null, gl.getWidth(), gl.getHeight());
        frames(2);
        return activity;
    }

    private static boolean spacesShown() {
        // The spaces count as shown once the settings node hangs directly off the scene and its
        // spaceMain is attached to a parent.
        return AppState.paperSettings != null && AppState.paperSettings.getParent() == GameContext.getScene()
                && AppState.paperSettings.spaceMain != null
                && AppState.paperSettings.spaceMain.getParent() != null;
    }

    /** The dialog shown last over the current activity. */
    private Dialog topDialog() {
        Dialog top = null;
        // The last matching dialog in the shown list wins. owner unwraps each dialog's context so
        // it can be compared with the current activity.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog.getContext()) == activity) top = dialog;
        }
        return top;
    }

    /** The page on top of MainActivity's page stack. */
    private static View topPage(Activity activity) {
        ViewGroup pages = activity.findViewById(R.id.openglLayout);
        // Pages are stacked as children of openglLayout, with the top one last. An empty layout
        // gives getChildAt(-1), which returns null.
        return pages.getChildAt(pages.getChildCount() - 1);
    }

    /** Picture tiles of the open space (the new-picture tile left out). */
    private static int pictures() {
        return AppState.paperView == null ? 0
                : count(AppState.paperView, n -> n instanceof ThumbnailSprite && ((ThumbnailSprite) n).index != -1);
    }

    /**
     * Counts the node itself and every matching descendant, recursively.
     */
    private static int count(SceneNode node, Predicate<SceneNode> test) {
        int n = test.test(node) ? 1 : 0;
        for (SceneNode child : node.children) n += count(child, test);
        return n;
    }

    /**
     * Parent before children, depth first; returns null when nothing matches.
     */
    private static SceneNode find(SceneNode node, Predicate<SceneNode> test) {
        if (test.test(node)) return node;
        for (SceneNode child : node.children) {
            SceneNode found = find(child, test);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The same depth-first search as find, over the view tree; it returns null when no view is of
     * the type.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger stroke across the middle of the view. */
    private void stroke(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Starts at 20% of the width and half the height, in window coordinates.
        float x = at[0] + view.getWidth() * 0.2f, y = at[1] + view.getHeight() * 0.5f;
        long start = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, one frame apart, each 3% of the width further right with a sine wobble of
        // up to 10% of the height. Move 20 lands at x plus 60% of the width, which is where UP
        // ends the stroke.
        for (int i = 1; i <= 20; i++) {
            frames(1);
            activity.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + view.getWidth() * 0.03f * i, y + (float) Math.sin(i / 3.0) * view.getHeight() * 0.1f, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + view.getWidth() * 0.6f, y, 0));
        frames(2);
    }

    /** A tap on the node's centre, through the activity's window as a finger's would come. */
    private void tap(Activity activity, SceneNode node) {
        float x = BitmapUtil.getScreenX(node) + Scene.width / 2;
        float y = BitmapUtil.getScreenY(node) + Scene.height / 2;
        // DOWN and UP come at the same point, 50 ms apart by event time, with two frames after
        // each so the engine sees them in separate frames.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(2);
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(2);
    }

    /**
     * Frames: 16 ms of the main looper's clock, the renderer's frame, and the window drawn as the
     * display would draw it (view animations run on the drawing time).
     */
    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Advancing the clock first runs any posted work that is due, so the renderer's frame
            // sees its results.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            GameContext.getEngine().onDrawFrame(null);
            draw(activity.getWindow().getDecorView(), display);
        }
    }

    private static void draw(View window, Canvas canvas) {
        // mAttachInfo is null until the view is attached. When it is present, its drawing time is
        // set to the looper clock, which view animations read.
        Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        window.draw(canvas);
    }

    /** Frames until the condition holds, giving background tasks real time to finish. */
    private boolean frameUntil(BooleanSupplier done) throws InterruptedException {
        // At most 3000 frames with 2 ms real sleeps, which is about 48 s of looper time and at
        // least 6 s of wall time. The condition is checked once more after the loop so the last
        // frame counts.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            frames(1);
            Thread.sleep(2);
        }
        return done.getAsBoolean();
    }

    /** The activity's window with its shown dialogs over it, and the scene's nodes. */
    private void save(String name, Activity activity) throws IOException {
        File dir = new File(SCREENS, run);
        dir.mkdirs();
        // For example, the third save in the first-run run writes 03-welcome.png and
        // 03-welcome-nodes.txt.
        String base = String.format("%02d-%s", ++step, name);
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the decor has not been laid out to a nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(decor, canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() || owner(dialog.getContext()) != activity) continue;
            View view = dialog.getWindow().getDecorView();
            // Each owned dialog first dims everything drawn so far with half-transparent black,
            // then its window is drawn centred. With two dialogs, the lower one ends up dimmed
            // twice.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            draw(view, canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(new File(dir, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        // The text file starts with one line per stored space and its picture count, then lists
        // the scene tree.
        for (PaperSpace space : DataManager.getInstance().spaceData) {
            text.append("space \"").append(space.getName()).append("\": ")
                    .append(DataManager.getInstance().getPicetureData(space.getSpaceid()).size()).append(" pictures\n");
        }
        if (GameContext.getScene() != null) {
            for (SceneNode node : GameContext.getScene().getChildren()) {
                dump(text, node, "");
            }
        }
        try (OutputStream out = new FileOutputStream(new File(dir, base + "-nodes.txt"))) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Context owner(Context context) {
        // Unwraps base contexts until an Activity turns up. A context that is neither an Activity
        // nor a wrapper is returned as it is, so it never equals an activity.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static void dump(StringBuilder text, SceneNode node, String indent) {
        // One line per node: the class, then any label, name and texture, the rounded position and
        // size, and a hidden mark. Each level of children is indented two more spaces.
        text.append(indent).append(node.getClass().getName());
        if (node.getLabel() != null) text.append(" label=\"").append(node.getLabel()).append('"');
        if (node instanceof sprite.Node && ((sprite.Node) node).getName() != null) {
            text.append(" name=\"").append(((sprite.Node) node).getName()).append('"');
        }
        if (node.textureName != null) text.append(" texture=").append(node.textureName);
        text.append(String.format(" x=%.0f y=%.0f w=%.0f h=%.0f", node.getX(), node.getY(), node.width, node.height));
        if (!node.isVisible()) text.append(" hidden");
        text.append('\n');
        for (SceneNode child : node.children) {
            dump(text, child, indent + "  ");
        }
    }

    private static void check(boolean ok, String message) {
        // An AssertionError makes JUnit report a failure rather than an error.
        if (!ok) throw new AssertionError(message);
    }
}
