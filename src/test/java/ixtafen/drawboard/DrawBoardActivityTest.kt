/*
 * Tests the drawing page hosted in PageDockerTest's TestDocker, opened for a result from RootPage,
 * so its results show up in root.events. open() starts the page, drawStroke() feeds one stroke,
 * touch() sends a press, hold and drag, and backAnd() presses back and picks a quit-dialog button.
 * Layers, background, text and colour all pass through AppState and the database. The test then
 * checks what a save writes and what a reopen, a discard and a second save do with it.
 */
package ixtafen.drawboard

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import app.engine2.SubscriptionPrefs
import com.ixtafen.lib.billing.EasyBilling2
import com.ixtafen.paperone.R
import com.renroro.paper.Database.DataBaseHelper
import com.selvinor.page.PageDockerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The drawing page opened for a result from a page inside the docker, as the gallery opens it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawBoardActivityTest {
  /**
   * JUnit makes a new instance for each test, so each test gets a fresh docker.
   */
  private val docker = Robolectric.buildActivity(PageDockerTest.TestDocker::class.java).setup().get()
  /**
   * A getter, so child 0 is read again on every use.
   */
  private val root get() = docker.layout.getChildAt(0) as PageDockerTest.RootPage

  /**
   * Runs main-looper tasks due within 1.5 s of shadow time.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))

  private fun open(): DrawBoardActivity {
    AppState.currentName = "space1"
    root.startActivityForResult(Intent(docker, DrawBoardActivity::class.java), 1)
    idle()
    // The drawing page is added after the root page, at index 1.
    return docker.layout.getChildAt(1) as DrawBoardActivity
  }

  private fun drawStroke() {
    val dv = AppState.drawingView
    val t = SystemClock.uptimeMillis()
    // Twelve events: DOWN, ten MOVEs and UP, each 16 ms apart, moving 10 px right and 5 px down,
    // so the stroke ends at (210, 155).
    for (i in 0..11) {
      val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 11) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
      val e = MotionEvent.obtain(t, t + i * 16, action, 100f + i * 10, 100f + i * 5, 0)
      dv.dispatchTouchEvent(e); e.recycle()
    }
    idle()
  }

  private fun touch(v: View, vararg steps: Pair<Int, Float>, x: Float = 5f) {
    val t = SystemClock.uptimeMillis()
    for ((action, y) in steps) {
      // Only the DOWN uses x; every later event is 100 px to its right, which is where the text's
      // +100 shift comes from.
      val e = MotionEvent.obtain(t, t, action, if (action == MotionEvent.ACTION_DOWN) x else x + 100, y, 0)
      v.dispatchTouchEvent(e); e.recycle()
      // After the DOWN, a real 700 ms sleep and an idle let time-based press handling run before
      // the drag.
      if (action == MotionEvent.ACTION_DOWN) { Thread.sleep(700); idle() }
    }
    idle()
  }

  private fun DrawBoardActivity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

  /** Back, then the quit dialog's button that reads [label]. */
  private fun backAnd(label: Int) {
    (docker.layout.getChildAt(1) as DrawBoardActivity).onBackPressed(); idle()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // Exactly one of the two buttons must carry the label, or single() throws.
    listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE).map { dialog.getButton(it) }
      .single { it.text == docker.getString(label) }.performClick()
    // Up to 21 rounds of idle plus a 100 ms sleep, ending early once only the root page is left.
    for (i in 0..20) { idle(); if (docker.layout.childCount == 1) break; Thread.sleep(100) }
  }

  @Test
  fun drawLayersBackgroundTextThenSaveAndReopen() {
    AppState.pictureEntity = null
    // The products are added before init.
    EasyBilling2.addProducts("subs", "yearly", "monthly"); EasyBilling2.init(docker)
    val page = open()
    drawStroke()
    assertTrue(AppState.drawingView.dirty)

    // A second layer; a third one is a paid feature.
    page.click(R.id.icon_layer)
    page.click(R.id.layermanager_add)
    page.click(R.id.layermanager_add)
    // The first add makes a second layer; the second add stops at two layers.
    assertEquals(2, AppState.drawingView.layerData.size)

    // The third layer opens the buy dialog: prices from the store stand-in; buying leaves it unpaid.
    val buy = ShadowDialog.getLatestDialog()
    assertEquals("$0.00/year", buy.findViewById<TextView>(R.id.tvYearPrice).text.toString())
    assertEquals("$0.00/month", buy.findViewById<TextView>(R.id.tvMonthPrice).text.toString())
    buy.findViewById<View>(R.id.llBuyYear).performClick(); idle()
    // Clicking buy leaves everything locked.
    assertFalse(SubscriptionPrefs.getInstance().isAllUnlocked)
    buy.dismiss(); idle()

    // Layers: the upper one hidden (the first tap only shows a tip), the lower one dragged above it.
    val manager = page.findViewById<ViewGroup>(R.id.layerManager)
    // The first two SmallLayer children, in child order.
    val (low, high) = (0 until manager.childCount).map { manager.getChildAt(it) }.filterIsInstance<SmallLayer>()
    repeat(2) { high.findViewById<View>(R.id.layermanager_eye).performClick(); idle() }
    val layers = AppState.drawingView.layerData
    assertEquals(listOf(View.VISIBLE, View.INVISIBLE), layers.map { it.visibility })
    // The drag starts near the bottom of the lower layer and is released at the middle of the
    // upper one.
    touch(low, MotionEvent.ACTION_DOWN to low.height - 5f,
      MotionEvent.ACTION_MOVE to high.top + high.height / 2f, MotionEvent.ACTION_UP to high.top + high.height / 2f)
    // The two layers come back in reversed order.
    assertEquals(listOf(layers[1], layers[0]), AppState.drawingView.newOrderLayerData)

    // Background colour from the background dialog's colour row.
    page.click(R.id.camera)
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.bg_option_color).performClick(); idle()
    val bgDialog = ShadowDialog.getLatestDialog()
    bgDialog.onWindowFocusChanged(true)
    // The fourth entry in the colour row.
    val colour = bgDialog.findViewById<ViewGroup>(R.id.color_main).getChildAt(3)
    colour.performClick(); idle()
    val bg = AppState.drawingView.bgColor
    assertTrue(bg != android.graphics.Color.WHITE)
    bgDialog.findViewById<View>(R.id.changebg_ic_close).performClick(); idle()

    // A background photo through the picker seam: the system chooser answers with a picture file.
    page.click(R.id.camera)
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.bg_option_photo).performClick(); idle()
    val photo = File(docker.cacheDir, "photo.png")
    photo.outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    val chooser = shadowOf(docker).nextStartedActivityForResult
    // The chooser is answered with a file Uri for the 40x30 PNG.
    shadowOf(docker).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo)))
    idle()
    assertTrue(AppState.drawingView.isBgLoaded)
    page.click(R.id.draw)

    // Text is a paid tool: locked, nothing is placed (the buy dialog is offered); unlocked, a text is placed.
    val texts = page.findViewById<ViewGroup>(R.id.textLayout)
    page.click(R.id.toolbar_addtext)
    assertEquals(0, texts.childCount)
    ShadowDialog.getLatestDialog().dismiss()
    // Setting the unlock_all preference directly unlocks the paid tools.
    SubscriptionPrefs.getInstance().putBoolean("unlock_all", true)
    page.click(R.id.toolbar_addtext)
    assertEquals(1, texts.childCount)
    // The text dragged by its field, then made bigger from the text tool bar.
    val text = texts.getChildAt(0) as DragTextControl
    val (left, size) = text.textLeft to text.fontSize
    touch(text.findViewById(R.id.dragcontrol_textfield), MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f, x = 10f)
    // The 100 px comes from touch()'s fixed x offset.
    assertEquals(left + 100, text.textLeft)
    page.click(R.id.dragtext_ic_sizebtn_add)
    assertEquals(size + 2, text.fontSize)
    page.click(R.id.back)

    // A custom colour from the picker dialog, now unlocked: the bottom-left corner of the square.
    page.click(R.id.chooserColor)
    page.click(R.id.colorMeters)
    val picker = ShadowDialog.getLatestDialog()
    picker.onWindowFocusChanged(true)
    // Both points lie outside the square; the reading below shows a colour near black.
    touch(picker.findViewById(R.id.color_main), MotionEvent.ACTION_DOWN to 10000f, x = -100f)
    val shown = (picker.findViewById<View>(R.id.nowcolor).background as android.graphics.drawable.ColorDrawable).color
    // Kotlin's infix and binds tighter than <, so only the RGB bits are compared; black gives 0.
    assertTrue(shown and 0xFFFFFF < 0x101010)
    picker.findViewById<View>(R.id.yes).performClick(); idle()
    assertEquals(shown, AppState.defaultColor)
    page.click(R.id.yes)

    backAnd(R.string.save)
    // Save returns result code 1 and reaches root before its resume.
    assertEquals(listOf("result 1 1 no Back Data", "resume"), root.events.takeLast(2))
    val saved = DataBaseHelper.getInstance().picaureEntityDao.loadAll()
    assertEquals(1, saved.size)
    // The background colour is stored as its int value written as a string.
    assertEquals(bg.toString(), saved[0].bg_color)
    assertTrue(File(saved[0].bg_url).exists())
    assertTrue(saved[0].smallpath.isNotEmpty())
    val firstPath = saved[0].path

    // The next open reads this row, so the board reloads the saved picture.
    AppState.pictureEntity = saved[0]
    val again = open()
    assertEquals(2, AppState.drawingView.layerData.size)
    val textAgain = again.findViewById<ViewGroup>(R.id.textLayout).getChildAt(0) as DragTextControl
    assertEquals(size + 2, textAgain.fontSize)
    // Saved bottom first in the new order: the hidden layer now lies below.
    assertEquals(listOf(View.INVISIBLE, View.VISIBLE), AppState.drawingView.layerData.map { it.visibility })

    // Back on a changed picture, Discard: nothing is saved.
    drawStroke()
    backAnd(R.string.discard)
    assertEquals(listOf("result 1 1 Back Data", "resume"), root.events.takeLast(2))
    // A single row remains, and its path is unchanged.
    assertEquals(firstPath, DataBaseHelper.getInstance().picaureEntityDao.loadAll().single().path)

    // Saving again writes new layer files and deletes the old ones.
    open(); drawStroke()
    backAnd(R.string.save)
    // Parses a path's JSON and maps its big array to the layer files under filesDir.
    val files = { path: String ->
      val big = JSONObject(path).getJSONArray("big")
      (0 until big.length()).map { File(docker.filesDir, big.getJSONObject(it).getString("path")) }
    }
    // The old layer files are all gone, and every new one exists.
    assertTrue(files(firstPath).none { it.exists() })
    assertTrue(files(DataBaseHelper.getInstance().picaureEntityDao.loadAll().single().path).all { it.exists() })
  }
}
