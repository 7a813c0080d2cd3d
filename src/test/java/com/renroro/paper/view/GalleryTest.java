/*
 * Drives the paper gallery end to end under Robolectric, using the real MainActivity and its
 * MainPage. Each test starts the engine renderer by hand, so scene time moves only when frames()
 * runs. The helpers build on each other: spaces() waits for the welcome scene's SpaceMain, cover()
 * scrolls the cover list to one space, open() taps that cover to get its PaperSpaceView, and
 * menu() taps a tile and then a labelled item. Dialogs are answered through answer(), and results
 * are checked directly against database rows and files. Tween, DataManager and AppState are static
 * and outlive each activity, so start() clears them before every test.
 */
package com.renroro.paper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.view.MotionEvent;

import com.ixtafen.ads.InitContentProvider;
import com.ixtafen.dialog.rate.IxtafenRateDialog;
import com.ixtafen.greendao.PaperSpace;
import com.ixtafen.greendao.PaperSpaceDao;
import com.ixtafen.greendao.PicaureEntity;
import com.ixtafen.paperone.R;
import com.k3d.engine.core.EngineRenderer;
import com.k3d.engine.core.Scene;
import com.renroro.paper.Database.DataBaseHelper;
import com.renroro.paper.Database.DataManager;
import com.renroro.paper.MainActivity;
import com.renroro.paper.MainPage;
import com.renroro.paper.ShareActivity;
import com.renroro.paper.WelcomeScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.engine.BitmapUtil;
import app.engine.GameContext;
import app.engine2.SubscriptionPrefs;
import app.scene.SceneNode;
import easing.Tween;
import ixtafen.drawboard.AppState;
import ixtafen.drawboard.DrawBoardActivity;
import ixtafen.drawboard.Html5Activity;

/**
 * The gallery in the app's own MainActivity and MainPage, with frames driven by hand; taps come
 * through the activity's window, as in StartRun.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GalleryTest.NoWallpaper.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryTest {
    /** Robolectric's own WallpaperManager shadow names an API 36 class that SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class NoWallpaper {
        /**
         * Only this method is shadowed, and it answers null for every query, which means no live
         * wallpaper is set.
         */
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return null;
        }
    }

    /**
     * The engine's renderer, drawn only by frames(), so no GL thread runs and every frame happens
     * at a known point.
     */
    private EngineRenderer renderer;
    /**
     * The controller is kept so the template test can pause and resume the activity around another
     * screen.
     */
    private ActivityController<MainActivity> main;
    /**
     * Taps, started activities and activity results all go through this activity.
     */
    private MainActivity docker;
    private MainPage page;
    /**
     * Set only inside spaces(), so it stays null in a test that never reaches the spaces list.
     */
    private WelcomeScene welcome;

    @Before
    public void start() {
        // Killing every tween and resetting the data manager keeps one test's animations and
        // cached rows from leaking into the next.
        Tween.killAll();
        DataManager.getInstance().reSet();
        AppState.paperSettings = null; // static: the last test's scene
        // The provider is set up before the activity is built, so its onCreate has already run
        // when MainActivity starts.
        Robolectric.setupContentProvider(InitContentProvider.class); // the manifest's start of the ads SDK
        main = Robolectric.buildActivity(MainActivity.class).setup();
        docker = main.get();
        // The cast assumes MainPage is the first child of the OpenGL layout, and setup fails at
        // once if anything else is there.
        page = (MainPage) docker.getOpenGlLayout().getChildAt(0);
        renderer = GameContext.getEngine();
        // The GL and config arguments are null because no real surface exists; the size step makes
        // the renderer match the scene's screen dimensions.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, Scene.screenWidth, Scene.screenHeight);
    }

    /**
     * The page goes as the docker closes it, taking its "main" receiver, and the spaces take theirs
     * (MainActivity.onDestroy would end the process).
     */
    @After
    public void closePage() {
        // The $paper suffix is how Java reaches a Kotlin internal member of the paper module.
        page.performDestroy$paper();
        // Skipped when welcome is null, that is, when the test never waited for the spaces list.
        if (welcome != null) welcome.spaceMain.onRelease();
    }

    /**
     * Each frame moves the shadow clock 16 ms, draws once and then runs pending main-looper tasks,
     * so tweens, posted callbacks and drawing advance together; frames(40) is 640 ms of scene
     * time.
     */
    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            ShadowSystemClock.advanceBy(16, TimeUnit.MILLISECONDS);
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Frames until ok holds, giving the background tasks time. */
    private void until(BooleanSupplier ok) throws Exception {
        // Polls at most 400 times. Each pass is one frame plus a real 5 ms sleep so background
        // threads can finish, which allows about 6.4 s of scene time and at least 2 s of wall time
        // before the assertion below fails.
        for (int i = 0; i < 400 && !ok.getAsBoolean(); i++) {
            frames(1);
            Thread.sleep(5);
        }
        assertTrue(ok.getAsBoolean());
    }

    /** A tap on the node's centre, through the activity's window as a finger's would come. */
    private void tap(SceneNode node) {
        float x = BitmapUtil.getScreenX(node) + Scene.width / 2, y = BitmapUtil.getScreenY(node) + Scene.height / 2;
        // Down and up land on the same point; one frame between them lets the scene register the
        // press, and two frames after let the release's handlers run.
        docker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(1);
        docker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        frames(2);
    }

    /** Types text (when given) into the open dialog and confirms it. */
    private void answer(String text) {
        // Every shown dialog is scanned and the last one still showing is kept, because closed
        // dialogs stay in the shown list; if none is showing, the button call throws.
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) dialog = (AlertDialog) shown;
        }
        // The dialog's custom view is taken to be the EditText itself; a null text leaves the
        // field alone, for plain confirmation dialogs.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(2);
    }

    private SpaceMain spaces() throws Exception {
        // The assignment inside the condition stores the scene on every poll, so closePage can
        // release its spaces even when this wait fails.
        until(() -> (welcome = (WelcomeScene) AppState.paperSettings) != null && welcome.spaceMain != null);
        return welcome.spaceMain;
    }

    /** The cover, its page shown as a swipe to it leaves the list. */
    private CoverImageView cover(SpaceMain spaces, int i) {
        // Stopping the list's tweens first keeps a running scroll animation from overwriting the
        // position set next.
        Tween.killTweensOf(spaces.coverList.content);
        // The content is shifted by half a page past cover i, for example -0.5 widths for i=0 and
        // -1.5 for i=1; one frame then lets the list react to the new position.
        spaces.coverList.content.setX(-Scene.width * (i + 0.5f));
        frames(1);
        // This assumes the list's children are the covers in display order.
        return (CoverImageView) spaces.coverList.content.getChildAt(i);
    }

    private PaperSpaceView open(SpaceMain spaces, int i) throws Exception {
        CoverImageView cover = cover(spaces, i);
        // The cover's image loads in the background, so the tap waits until it exists.
        until(() -> cover.getCoverView() != null);
        tap(cover);
        // Checking the parent proves the space view is attached to the spaces list, not merely
        // created.
        until(() -> AppState.paperView != null && AppState.paperView.getParent() == spaces);
        return AppState.paperView;
    }

    private static ThumbnailSprite tile(PaperSpaceView view, int i) {
        return (ThumbnailSprite) view.pictureList.content.getChildAt(i);
    }

    /** Opens the tile's menu and picks the item with that label. */
    private void menu(PaperSpaceView view, int tile, String label) throws Exception {
        tap(tile(view, tile));
        // A one-element array is used because the lambda can only capture effectively final
        // locals.
        PaperMenu[] menu = {null};
        until(() -> {
            // Only the scene's top-level children are scanned, and the last PaperMenu found wins.
            for (SceneNode node : GameContext.getScene().getChildren()) if (node instanceof PaperMenu) menu[0] = (PaperMenu) node;
            return menu[0] != null;
        });
        frames(40); // the menu slides in
        // Items are matched by label, so their order does not matter; a missing label throws
        // rather than passing silently.
        for (SceneNode item : menu[0].getChildren()) {
            if (label.equals(item.getLabel())) {
                tap(item);
                frames(2);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    private static File file(String name) {
        // Picture, thumbnail and cover files are all kept in the app's internal files directory.
        return new File(GameContext.getContext().getFilesDir(), name);
    }

    private static byte[] png(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank 20x30 PNG; that width of 20 is what the thumbnail test checks later. With a null
        // name the bytes are only returned, for use as an entity's thumbnail blob.
        Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        if (name != null) {
            try (FileOutputStream out = new FileOutputStream(file(name))) {
                out.write(bytes.toByteArray());
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void firstRunMakesTheSampleSpaceAndSpacesChangeTheDatabase() throws Exception {
        SpaceMain spaces = spaces();
        List<PaperSpace> rows = DataBaseHelper.getInstance().getPaperSapceDao().loadAll();
        // A first run leaves exactly one space row, named Sample, with four sample pictures.
        assertEquals(1, rows.size());
        assertEquals("Sample", rows.get(0).getName());
        assertEquals(4, DataManager.getInstance().getPicetureData("sample").size());
        assertEquals(1, spaces.coverList.content.getChildCount());

        // The bottom bar's first button makes a new space named through the dialog; the new space
        // becomes cover 0, so Sample moves to cover 1.
        tap(spaces.bottomBar.contentView.getChildAt(0));
        answer("Trip");
        CoverImageView trip = cover(spaces, 0);
        // The cover's coverPath is the new row's Spaceid, so the query finds exactly the row that
        // was just created.
        assertEquals("Trip", DataBaseHelper.getInstance().getPaperSapceDao().queryBuilder()
                .where(PaperSpaceDao.Properties.Spaceid.eq(trip.coverPath)).build().unique().getName());

        tap(trip.getChildAt(3)); // spinner, title, delete, rename, cover
        answer("Holiday");
        // The row is reloaded by its id, so the rename is proven in the database and not only in
        // the manager's cache.
        assertEquals("Holiday", DataBaseHelper.getInstance().getPaperSapceDao().load(
                DataManager.getInstance().getSpaceObjByID(trip.coverPath).getId()).getName());

        // custom cover: the chooser's result comes back through the main page's event; the loading
        // layer, which takes every touch, leaves even when the image can't be decoded
        tap(trip.getChildAt(4));
        ShadowActivity.IntentForResult pick = shadowOf(docker).getNextStartedActivityForResult();
        // The cover picker is started with request code 1003, and its result comes back by
        // answering that same intent.
        assertEquals(1003, pick.requestCode);
        // Text bytes cannot be decoded as an image, which exercises the failure path.
        try (FileOutputStream out = new FileOutputStream(file("bad.png"))) {
            out.write("not an image".getBytes());
        }
        shadowOf(docker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("bad.png"))));
        BooleanSupplier loading = () -> {
            for (SceneNode node : GameContext.getScene().getChildren()) if (node instanceof LoadingLayer) return true;
            return false;
        };
        // Waits for the loading layer to appear and then to leave; if it stayed, it would swallow
        // every later tap.
        until(loading);
        until(() -> !loading.getAsBoolean());
        tap(trip.getChildAt(4));
        // A second picker start proves the failed attempt left the cover button working.
        pick = shadowOf(docker).getNextStartedActivityForResult();
        png("picked.png");
        shadowOf(docker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("picked.png"))));
        // Success means the stored cover path names a written file of nonzero length.
        until(() -> {
            String made = DataManager.getInstance().getSpaceObjByID(trip.coverPath).getCoverPath();
            return made != null && file(made).length() > 0;
        });
        frames(30); // the loading layer fades out

        // deleting the sample space takes its pictures and their files along
        File small = file("small_" + DataManager.getInstance().getPicetureData("sample").get(0).getPath());
        assertTrue(small.exists());
        // Sample is cover 1 because Trip went in front of it; its child 2 is the delete button.
        tap(cover(spaces, 1).getChildAt(2));
        answer(null);
        // Only Trip's row is left, the sample's pictures are gone, and one cover remains.
        assertEquals(1, DataBaseHelper.getInstance().getPaperSapceDao().loadAll().size());
        assertEquals(0, DataManager.getInstance().getPicetureData("sample").size());
        assertFalse(small.exists());
        assertEquals(1, spaces.coverList.content.getChildCount());
    }

    @Test
    public void spaceShowsThumbnailsAndTheNewTileOpensTheBoardWhoseSaveAddsATile() throws Exception {
        PaperSpaceView view = open(spaces(), 0);
        // Four sample pictures plus a trailing new-picture tile at index 4.
        assertEquals(5, view.pictureList.content.getChildCount());
        until(() -> tile(view, 0).thumbnailSprite != null && tile(view, 3).thumbnailSprite != null);

        // The root layout's child count is recorded so the check after the tap shows that nothing
        // was left added to it.
        int views = GameContext.getRootLayout().getChildCount();
        tap(tile(view, 4));
        // PaperSpaceView's "main" event: MainPage opens the drawing page, which takes the loading layer off
        until(() -> docker.getOpenGlLayout().getChildCount() == 2);
        assertTrue(docker.getOpenGlLayout().getChildAt(1) instanceof DrawBoardActivity);
        assertEquals(views, GameContext.getRootLayout().getChildCount());
        // A null picture entity means the board opened for a new picture.
        assertEquals(null, AppState.pictureEntity);

        // what the drawing page's Done does with a new picture
        PicaureEntity saved = new PicaureEntity(null, "sample", "picture", "{\"small\":\"c1\",\"big\":[]}", 0, "", null,
                0f, 0f, 1f, 100f, null, png(null), "c1", 1L);
        DataBaseHelper.getInstance().getPicaureEntityDao().insert(saved);
        AppState.pictureEntity = saved;
        AppState.context = GameContext.getContext();
        // The tile is added from the saved path and row id, as the board's Done would do.
        view.addSavedPicture(saved.getPath(), saved.getId());
        // Six tiles: the new picture sits at index 4, in front of the new-picture tile, which
        // keeps index -1.
        until(() -> view.pictureList.content.getChildCount() == 6);
        assertEquals(saved.getId().longValue(), tile(view, 4).entityId);
        assertEquals(-1, tile(view, 5).index);
    }

    /** The drawing page's third save after ten minutes of play asks for a rating; a low one opens the feedback mail. */
    @Test
    public void thirdSaveAfterTenMinutesOfPlayShowsTheRatePrompt() throws Exception {
        PaperSpaceView view = open(spaces(), 0);
        // Eleven minutes have already passed before the first save, so the elapsed-time condition
        // holds from the start.
        ShadowSystemClock.advanceBy(11, TimeUnit.MINUTES);
        for (int i = 0; i < 3; i++) {
            int tiles = view.pictureList.content.getChildCount();
            // The last tile is always the new-picture tile, so each round starts a fresh drawing.
            tap(tile(view, tiles - 1));
            until(() -> docker.getOpenGlLayout().getChildCount() == 2);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                // DOWN=0, MOVE=2 and UP=1 give x values of 100, 200 and 150, so each stroke has
                // length.
                AppState.drawingView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100 + 50 * action, 100, 0));
            }
            docker.getOpenGlLayout().getChildAt(1).findViewById(R.id.done).performClick();
            // Done has finished when the board page is gone and one more tile is shown.
            until(() -> docker.getOpenGlLayout().getChildCount() == 1 && view.pictureList.content.getChildCount() == tiles + 1);
        }
        Dialog[] prompt = {null};
        until(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown instanceof IxtafenRateDialog) prompt[0] = shown;
            return prompt[0] != null && prompt[0].isShowing();
        });
        ((RatingBar) prompt[0].findViewById(R.id.ratingBar)).setProgress(2);
        prompt[0].findViewById(R.id.btRate).performClick();
        assertFalse(prompt[0].isShowing());
        // The feedback mail is wrapped in a chooser; the intent inside it is the ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, shadowOf(docker).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertEquals(2, SubscriptionPrefs.getInstance().getInt("doneRate", 0));
    }

    @Test
    public void pictureMenuSharesSavesSetsCoverDeletesCopiesAndMoves() throws Exception {
        SpaceMain spaces = spaces();
        tap(spaces.bottomBar.contentView.getChildAt(0));
        answer("Trip");
        // The new space's id, which is later checked as the target of the move.
        String trip = cover(spaces, 0).coverPath;
        png("c2_1");
        // Both files are written, so the extra picture's big layer c2_1 and its small c2 exist on
        // disk; its blob is null.
        png("c2");
        DataBaseHelper.getInstance().getPicaureEntityDao().insert(new PicaureEntity(null, "sample", "picture",
                "{\"small\":\"c2\",\"big\":[{\"path\":\"c2_1\",\"display\":0}]}", 0, "", null, 0f, 0f, 1f, 100f, null, null, "c2", 1L));
        // GameContext's context is the activity itself; this local hides the field of the same
        // name.
        Activity docker = (Activity) GameContext.getContext();

        // Sample is cover 1 here; it has six tiles: four samples, the inserted picture and the
        // new-picture tile.
        PaperSpaceView view = open(spaces, 1);
        assertEquals(6, view.pictureList.content.getChildCount());
        PicaureEntity first = DataManager.getInstance().getPicetureData("sample").get(0);

        menu(view, 0, "Share");
        assertEquals(ShareActivity.class.getName(), shadowOf(docker).getNextStartedActivity().getComponent().getClassName());

        menu(view, 0, "Save to album");
        // Saving to the album inserts into MediaStore in the background, so the test waits for the
        // insert to appear.
        until(() -> !shadowOf(docker.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(docker.getContentResolver()).getInsertStatements().get(0).getUri());

        menu(view, 0, "Set Cover");
        PaperSpace sample = DataBaseHelper.getInstance().getPaperSapceDao().queryBuilder()
                .where(PaperSpaceDao.Properties.Spaceid.eq("sample")).build().unique();
        // Set Cover gives the row isWork 1 and stores the picture's path as the cover path.
        assertEquals(1, sample.getIsWork());
        assertEquals(first.getPath(), sample.getCoverPath());

        // The second picture is fetched before the delete, so its id and path are still known
        // afterwards.
        PicaureEntity second = DataManager.getInstance().getPicetureData("sample").get(1);
        menu(view, 1, "Delete");
        answer(null);
        until(() -> DataManager.getInstance().getPicetureDataByID(second.getId()) == null);
        assertFalse(file(second.getPath()).exists());

        menu(view, 3, "Copy");
        // After the delete four pictures remain, and the copy brings the count back to five; the
        // copy also closes the space view.
        until(() -> DataManager.getInstance().getPicetureData("sample").size() == 5 && view.getParent() == null);
        until(() -> spaces.transition == null);

        // The closed view is not reused; the space is opened again.
        PaperSpaceView again = open(spaces, 1);
        PicaureEntity moved = DataManager.getInstance().getPicetureData("sample").get(0);
        menu(again, 0, "Move");
        // Move shows the entry view for picking a target space; 40 frames let it animate in before
        // Trip's cover is tapped.
        until(() -> spaces.entryView != null);
        frames(40);
        tap(cover(spaces, 0));
        assertEquals(trip, DataManager.getInstance().getPicetureDataByID(moved.getId()).getSpaceid());
    }

    @Test
    public void sampleTemplateReturnsBackDataAndContinueOpensThePicture() throws Exception {
        SpaceMain spaces = spaces();
        PaperSpaceView view = open(spaces, 0);
        menu(view, 0, "Play");
        // Play starts the template for a result, possibly after some frames, so the test waits for
        // it.
        until(() -> shadowOf(docker).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(docker).getNextStartedActivityForResult();
        assertEquals("2", started.intent.getStringExtra("extra"));

        // The docker is paused before the template is built from the same intent, as a real switch
        // would do.
        main.pause();
        ActivityController<Html5Activity> screen = Robolectric.buildActivity(Html5Activity.class, started.intent).setup();
        Html5Activity template = screen.get();
        assertTrue(shadowOf((WebView) template.findViewById(R.id.html5WebView))
                .getLastLoadDataWithBaseURL().data.contains("sample/3.png"));
        template.findViewById(R.id.html5Close).performClick();
        assertEquals(1, shadowOf(template).getResultCode());
        assertEquals("Back Data", shadowOf(template).getResultIntent().getStringExtra("back"));

        screen.pause();
        // The steps run in real lifecycle order: the template pauses, the docker gets the result
        // and resumes, and then the template stops and is destroyed.
        shadowOf(docker).receiveResult(started.intent, shadowOf(template).getResultCode(), shadowOf(template).getResultIntent());
        main.resume();
        screen.stop().destroy();
        frames(40);
        // After the result and 40 frames, the space view is still attached to the spaces list.
        assertEquals(spaces, view.getParent());

        // Continue opens the drawing page on that picture
        menu(view, 1, "Continue");
        until(() -> docker.getOpenGlLayout().getChildCount() == 2);
        assertTrue(docker.getOpenGlLayout().getChildAt(1) instanceof DrawBoardActivity);
        // Continue opens the board on the tapped tile's own picture row.
        assertEquals(tile(view, 1).entityId, AppState.pictureEntity.getId().longValue());
    }

    /** At the start's screen (720x1280): Rename takes a tap (an empty name is ignored), and so does Continue. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void atTheStartsScreenRenameAndContinueTakeTaps() throws Exception {
        SpaceMain spaces = spaces();
        PaperSpace sample = DataManager.getInstance().getSpaceObjByID("sample");
        tap(cover(spaces, 0).getChildAt(3)); // spinner, title, delete, rename, cover
        // A name of a single space counts as empty, so the row keeps the name Sample.
        answer(" ");
        assertEquals("Sample", DataBaseHelper.getInstance().getPaperSapceDao().load(sample.getId()).getName());
        tap(cover(spaces, 0).getChildAt(3));
        answer("Holiday");
        assertEquals("Holiday", DataBaseHelper.getInstance().getPaperSapceDao().load(sample.getId()).getName());

        PaperSpaceView view = open(spaces, 0);
        menu(view, 1, "Continue");
        until(() -> docker.getOpenGlLayout().getChildCount() == 2);
        assertEquals(tile(view, 1).entityId, AppState.pictureEntity.getId().longValue());
    }

    /** A drawn picture keeps its thumbnail in its entity: its copy's tile and, set as cover, the cover show it. */
    @Test
    public void drawnPictureCopiedOrSetAsCoverShowsItsThumbnail() throws Exception {
        SpaceMain spaces = spaces();
        // The file d1 is never written, so the thumbnail can only come from the 20x30 blob; the
        // new picture becomes tile 4.
        DataBaseHelper.getInstance().getPicaureEntityDao().insert(new PicaureEntity(null, "sample", "picture",
                "{\"small\":\"d1\",\"big\":[]}", 0, "", null, 0f, 0f, 1f, 100f, null, png(null), "d1", 1L));
        PaperSpaceView view = open(spaces, 0);
        menu(view, 4, "Copy");
        until(() -> view.getParent() == null && spaces.transition == null);
        PaperSpaceView again = open(spaces, 0);
        // The copy is tile 5, after the original, and its 20 pixel width shows the blob was
        // carried over.
        until(() -> tile(again, 5).thumbnailSprite != null);
        assertEquals(20, tile(again, 5).thumbnailSprite.width, 0);

        menu(again, 4, "Set Cover");
        // buildCovers rebuilds the covers from stored data, so the cover is read back rather than
        // taken from the menu's in-place update.
        spaces.buildCovers(); // the spaces list as the next start builds it
        CoverImageView cover = cover(spaces, 0);
        until(() -> cover.getCoverView() != null);
        assertEquals(20, cover.getCoverView().width, 0);
    }
}
