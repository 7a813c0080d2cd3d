/*
 * Tests DrawingView by passing MotionEvents straight to its onTouchEvent instead of through a
 * window. A root page of PageDockerTest's docker starts DrawBoardActivity, and the view is then
 * read from AppState.drawingView. stroke turns a polyline into DOWN, MOVEs about 4 px apart and
 * UP, spaced 16 ms apart, while pinch builds two-pointer events. painted counts the layer pixels
 * that are not transparent, so tests check pixels and the view's scale and offset. touch and pinch
 * share downTime, which each gesture must reset before its DOWN.
 */
package ixtafen.drawboard.drawpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixtafen.greendao.PicaureEntity;
import com.selvinor.page.PageDockerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import app.brush.Brush;
import app.brush.CrayonBrush;
import app.brush.FountainBrush;
import app.brush.GreasepaintBrush;
import app.brush.InkJetBrush;
import app.brush.MagicBrush;
import app.brush.MagicBrush2;
import app.brush.OilBrush;
import app.brush.PaintbrushBrush;
import app.brush.PencilBrush;
import app.brush.RubberBrush;
import app.brush.RulerBrush;
import app.brush.SmoothBrush;
import app.brush.WatercolorBrush;
import app.brush.WatercolourBrush;
import ixtafen.drawboard.AppState;
import ixtafen.drawboard.DrawBoardActivity;

/** The drawing view inside the drawing page, opened from a page of a docker as the gallery opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewTest {
    private PageDockerTest.TestDocker docker;
    private DrawingView view;
    /**
     * The start of the current gesture. Every event of one gesture carries it, so stroke and the
     * pinch tests set it before their DOWN.
     */
    private long downTime;

    @Before
    public void openPage() {
        docker = Robolectric.buildActivity(PageDockerTest.TestDocker.class).setup().get();
        // With a null entity, open() gives a new picture. undoKeepsAReopenedPicture sets an entity
        // and then calls open() again.
        AppState.pictureEntity = null;
        view = open();
    }

    private DrawingView open() {
        ((PageDockerTest.RootPage) docker.getLayout().getChildAt(0))
                .startActivityForResult(new Intent(docker, DrawBoardActivity.class), 1);
        shadowOf(Looper.getMainLooper()).idle();
        return AppState.drawingView;
    }

    private void touch(int action, float x, float y) {
        // downTime comes from the current gesture and eventTime is now; the meta state is 0.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
        // Advances 16 ms between events, about one frame at 60 Hz, so event times move on as a
        // finger's would.
        SystemClock.sleep(16);
    }

    /** One-finger stroke through the points, 4 px per move event. */
    private void stroke(float... xy) {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            float x0 = xy[i - 2], y0 = xy[i - 1], x1 = xy[i], y1 = xy[i + 1];
            // For example, from (40,60) to (260,90) the distance is about 222, so n = 55 moves of
            // about 4 px each. A segment of zero length still gives one move.
            int n = (int) Math.max(1, Math.hypot(x1 - x0, y1 - y0) / 4);
            for (int k = 1; k <= n; k++) {
                // k runs up to n, so each segment ends exactly on its end point, which is also the
                // next segment's start.
                touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / n, y0 + (y1 - y0) * k / n);
            }
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        // Idles after UP, so any work the UP posted has run before the pixels are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap layer() {
        return view.getLayerData().get(0).getBitmap();
    }

    private int painted() {
        return painted(layer());
    }

    private int painted(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        // Any alpha above zero counts, so a faint pixel counts the same as a solid one.
        for (int p : px) if (Color.alpha(p) != 0) n++;
        return n;
    }

    private void pen(Brush brush) {
        view.setBrush(brush);
        // Every pen gets alpha 100 and the size given by its own getProgressPercent, so each pen
        // is tested at fixed settings.
        brush.setAlpha(100);
        brush.setSize(brush.getProgressPercent());
    }

    @Test
    public void everyPenPaintsTheLayerAndTheRubberClearsIt() {
        List<Function<DrawingView, Brush>> pens = Arrays.asList(RulerBrush::new,
                PaintbrushBrush::new, FountainBrush::new, CrayonBrush::new, WatercolorBrush::new,
                WatercolourBrush::new, OilBrush::new, SmoothBrush::new, PencilBrush::new, MagicBrush::new,
                InkJetBrush::new, GreasepaintBrush::new, MagicBrush2::new);
        for (Function<DrawingView, Brush> pen : pens) {
            Brush brush = pen.apply(view);
            // Clears the layers, so each pen's count starts from zero and cannot include an
            // earlier pen's marks.
            view.purgeLayerStrokes();
            pen(brush);
            stroke(40, 60, 260, 90, 120, 300);
            // The two-segment stroke must leave more than 200 painted pixels for every pen.
            assertTrue(brush.getName() + " left no mark", painted() > 200);
        }
        view.purgeLayerStrokes();
        pen(new CrayonBrush(view));
        stroke(40, 200, 260, 200);
        int drawn = painted();
        pen(new RubberBrush(view));
        // The rubber runs on the same row and is a little longer (30 to 270 against 40 to 260). It
        // must clear more than 90% of the crayon's pixels: with 2000 drawn, fewer than 200 may
        // remain (integer division).
        stroke(30, 200, 270, 200);
        assertTrue(painted() < drawn / 10);
    }

    @Test
    public void rulerSnapsATriangle() {
        pen(new RulerBrush(view));
        // The stroke closes back at (50,50). (70,58) is 8 px below the top side and inside it.
        // (150,100) is 50 px from the nearest side, so the snapped shape must be filled there.
        // (60,210) lies outside it.
        stroke(50, 50, 250, 50, 150, 220, 50, 50);
        Bitmap b = layer();
        assertTrue(Color.alpha(b.getPixel(70, 58)) > 0);
        assertTrue(Color.alpha(b.getPixel(150, 100)) > 0);
        assertEquals(0, Color.alpha(b.getPixel(60, 210)));
    }

    @Test
    public void pinchZoomStaysInBoundsAndResets() {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 140, 200);
        // The pointer index 1 is shifted into the action's pointer-index bits, marking the second
        // finger's DOWN.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 160);
        // The fingers start 20 px apart and spread to 6020 px, a ratio of about 300. The scale
        // must stop at exactly 10.
        for (int d = 30; d <= 3000; d += 30) pinch(MotionEvent.ACTION_MOVE, 140 - d, 160 + d);
        assertEquals(10f, view.getScale(), 0.001f);
        touch(MotionEvent.ACTION_UP, 140, 200);
        // Resets so the pinch-in below starts from scale 1.
        view.resetView();
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 0, 200);
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 300);
        // The fingers start 300 px apart and close to 20 px (at d = 140 they are at 140 and 160),
        // a 15x pinch in. The scale must stop at 0.2.
        for (int d = 0; d <= 140; d += 10) pinch(MotionEvent.ACTION_MOVE, d, 300 - d);
        assertEquals(0.2f, view.getScale(), 0.001f);
        view.resetView();
        assertEquals(1f, view.getScale(), 0f);
        // The reset also returns the x offset to 0.
        assertEquals(0f, view.getImageX(), 0f);
    }

    @Test
    public void secondFingerCommitsTheStrokeAndZoomsWithTheFirstStill() {
        // A second finger far from the stroke's start commits the stroke, then the pinch goes on.
        pen(new CrayonBrush(view));
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 40, 200);
        // The first finger strokes from x 40 to x 200 along y = 200 in 4 px steps.
        for (int x = 44; x <= 200; x += 4) touch(MotionEvent.ACTION_MOVE, x, 200);
        // The second finger lands at x 260, 220 px from the stroke's start at (40,200), while the
        // first stays at x 200.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 260);
        pinch(MotionEvent.ACTION_MOVE, 200, 270);
        shadowOf(Looper.getMainLooper()).idle();
        // The stroke is already on the layer, although the first finger has not lifted.
        assertTrue(painted() > 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        // Only the second finger moves: still a pinch, not a move inside the first's move_dis radius.
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 140, 200);
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 160);
        // The first finger stays at x 140 while the second goes from 160 to 460. The gap grows
        // from 20 px to 320 px, and the test only needs the scale to rise above 1.
        for (int d = 30; d <= 300; d += 30) pinch(MotionEvent.ACTION_MOVE, 140, 160 + d);
        assertTrue(view.getScale() > 1f);
    }

    /**
     * Both pointers (ids 0 and 1) are at y = 200, so only x0 and x1, the two fingers' x, change
     * the distance between them.
     */
    private void pinch(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = coords[1].y = 200;
        coords[1].x = x1;
        // Two pointers, meta state 0, button state 0, precision 1 on both axes, and device, edge
        // flags, source and flags all 0.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void eyedropperPicksTheColourUnderTheFinger() {
        // Layer 0 is filled red. A short stroke after enableRuler must then set the colour
        // chooser's colour to red.
        view.getLayerData().get(0).getCanvas().drawColor(Color.RED);
        view.enableRuler();
        stroke(150, 300, 160, 300);
        assertEquals(Color.RED, AppState.colorChooser.getSelectedColor());
    }

    @Test
    public void undoRedoAndClear() {
        pen(new CrayonBrush(view));
        stroke(40, 100, 260, 100);
        // Copied because layer() returns the live bitmap, which the next stroke changes.
        Bitmap first = layer().copy(Bitmap.Config.ARGB_8888, false);
        stroke(40, 300, 260, 300);
        Bitmap both = layer().copy(Bitmap.Config.ARGB_8888, false);
        view.undo();
        // Undo must bring back exactly the pixels left by the first stroke; redo must restore both
        // strokes.
        assertTrue(first.sameAs(layer()));
        view.redo();
        assertTrue(both.sameAs(layer()));
        // Clear empties every layer, not only the current one.
        Bitmap second = view.addLayer().getBitmap();
        // The new layer gets paint, which shows that strokes now go to the added layer.
        stroke(40, 200, 260, 200);
        assertTrue(painted(second) > 0);
        view.purgeLayerStrokes();
        // A sum of zero means that both layer 0 and the added layer are empty.
        assertEquals(0, painted() + painted(second));
    }

    @Test
    public void undoKeepsAReopenedPicture() throws Exception {
        // The picture has the canvas size from AppState and is filled blue before it is written
        // out.
        Bitmap pic = Bitmap.createBitmap(AppState.canvasWidth, AppState.canvasHeight, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.BLUE);
        // Saved as the PNG file p_1 in the app's files directory, the name that the entity's path
        // string refers to.
        try (FileOutputStream out = new FileOutputStream(new File(docker.getFilesDir(), "p_1"))) {
            pic.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PicaureEntity entity = new PicaureEntity();
        entity.setBg_alpha(100f);
        entity.setPath("{\"big\":[{\"path\":\"p_1\",\"display\":0}]}");
        AppState.pictureEntity = entity;
        // Opened again with the entity set. An undo before any stroke must leave the loaded blue,
        // checked at (10,10).
        view = open();
        view.undo();
        assertEquals(Color.BLUE, layer().getPixel(10, 10));
    }
}
