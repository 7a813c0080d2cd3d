package ixtafen.drawboard

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.engine2.SubscriptionPrefs
import com.ixtafen.paperone.R
import com.renroro.paper.Database.DataBaseHelper
import com.selvinor.page.PageDockerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
  private val docker = Robolectric.buildActivity(PageDockerTest.TestDocker::class.java).setup().get()
  private val root get() = docker.layout.getChildAt(0) as PageDockerTest.RootPage

  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))

  private fun open(): DrawBoardActivity {
    AppState.currentName = "space1"
    root.startActivityForResult(Intent(docker, DrawBoardActivity::class.java), 1)
    idle()
    return docker.layout.getChildAt(1) as DrawBoardActivity
  }

  private fun drawStroke() {
    val dv = AppState.drawingView
    val t = SystemClock.uptimeMillis()
    for (i in 0..11) {
      val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 11) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
      val e = MotionEvent.obtain(t, t + i * 16, action, 100f + i * 10, 100f + i * 5, 0)
      dv.dispatchTouchEvent(e); e.recycle()
    }
    idle()
  }

  private fun DrawBoardActivity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

  /** Back, then the quit dialog's button that reads [label]. */
  private fun backAnd(label: Int) {
    (docker.layout.getChildAt(1) as DrawBoardActivity).onBackPressed(); idle()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE).map { dialog.getButton(it) }
      .single { it.text == docker.getString(label) }.performClick()
    for (i in 0..20) { idle(); if (docker.layout.childCount == 1) break; Thread.sleep(100) }
  }

  @Test
  fun drawLayersBackgroundTextThenSaveAndReopen() {
    AppState.pictureEntity = null
    val page = open()
    drawStroke()
    assertTrue(AppState.drawingView.dirty)

    // A second layer; a third one is a paid feature.
    page.click(R.id.icon_layer)
    page.click(R.id.layermanager_add)
    page.click(R.id.layermanager_add)
    assertEquals(2, AppState.drawingView.layerData.size)

    // Background colour from the background dialog's colour row.
    page.click(R.id.camera)
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.bg_option_color).performClick(); idle()
    val bgDialog = ShadowDialog.getLatestDialog()
    bgDialog.onWindowFocusChanged(true)
    val colour = bgDialog.findViewById<ViewGroup>(R.id.color_main).getChildAt(3)
    colour.performClick(); idle()
    val bg = AppState.drawingView.bgColor
    assertTrue(bg != android.graphics.Color.WHITE)
    bgDialog.findViewById<View>(R.id.changebg_ic_close).performClick(); idle()

    // Text is a paid tool: locked, nothing is placed; unlocked, a text is placed.
    val texts = page.findViewById<ViewGroup>(R.id.textLayout)
    page.click(R.id.toolbar_addtext)
    assertEquals(0, texts.childCount)
    SubscriptionPrefs.getInstance().putBoolean("unlock_all", true)
    page.click(R.id.toolbar_addtext)
    assertEquals(1, texts.childCount)
    page.click(R.id.back)

    backAnd(R.string.save)
    assertEquals(listOf("result 1 1 no Back Data", "resume"), root.events.takeLast(2))
    val saved = DataBaseHelper.getInstance().picaureEntityDao.loadAll()
    assertEquals(1, saved.size)
    assertEquals(bg.toString(), saved[0].bg_color)
    assertTrue(saved[0].smallpath.isNotEmpty())
    val firstPath = saved[0].path

    AppState.pictureEntity = saved[0]
    val again = open()
    assertEquals(2, AppState.drawingView.layerData.size)
    assertEquals(1, again.findViewById<ViewGroup>(R.id.textLayout).childCount)

    // Back on a changed picture, Discard: nothing is saved.
    drawStroke()
    backAnd(R.string.discard)
    assertEquals(listOf("result 1 1 Back Data", "resume"), root.events.takeLast(2))
    assertEquals(firstPath, DataBaseHelper.getInstance().picaureEntityDao.loadAll().single().path)

    // Saving again writes new layer files and deletes the old ones.
    open(); drawStroke()
    backAnd(R.string.save)
    val files = { path: String ->
      val big = JSONObject(path).getJSONArray("big")
      (0 until big.length()).map { File(docker.filesDir, big.getJSONObject(it).getString("path")) }
    }
    assertTrue(files(firstPath).none { it.exists() })
    assertTrue(files(DataBaseHelper.getInstance().picaureEntityDao.loadAll().single().path).all { it.exists() })
  }
}
