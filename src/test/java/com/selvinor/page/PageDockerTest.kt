/*
 * Tests PageDocker, which shows PageActivity views as children of one Activity's layout.
 * TestDocker sets a plain FrameLayout as its layout and names RootPage as the first page. RootPage
 * logs its resume, pause and result callbacks in order, so tests can check how a page started for
 * a result hands back. Intents to real Activities go out through the docker, and back presses pass
 * through pages and dialogs before the docker finishes.
 */
package com.selvinor.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import com.renroro.paper.EmptyPage
import com.selvinor.page.dialog.PageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PageDockerTest {

  class RootPage(context: Context) : PageActivity(context) {
    /**
     * The callbacks are logged in call order, as strings that can be compared against a list.
     */
    val events = ArrayList<String>()
    override fun onResume() { events.add("resume") }
    override fun onPause() { events.add("pause") }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      events.add("result $requestCode $resultCode ${data?.getStringExtra("back")}")
    }
  }

  /** Stands in for MainActivity until the start brings it in. */
  class TestDocker : PageDocker() {
    lateinit var layout: FrameLayout
    /**
     * The docker creates this class as the layout's first child.
     */
    override fun getPageClass() = RootPage::class.java
    override fun setupContent() {
      layout = FrameLayout(this)
      setContentView(layout)
    }
    /**
     * The layout exists only after setupContent; reading it earlier throws, because it is
     * lateinit.
     */
    override fun getOpenGlLayout() = layout
  }

  @Test
  fun pageStartedForResultOpensInDockerAndReturnsItsResult() {
    val docker = Robolectric.buildActivity(TestDocker::class.java).setup().get()
    val root = docker.layout.getChildAt(0) as RootPage
    root.startActivityForResult(Intent(docker, EmptyPage::class.java), 7)
    val page = docker.layout.getChildAt(1) as EmptyPage
    assertEquals(docker, page.getDocker())

    page.setResult(1, Intent().putExtra("back", "Back Data"))
    page.finish()
    // The page's result comes before the root's second resume, and the first pause came when the
    // page opened.
    assertEquals(listOf("resume", "pause", "result 7 1 Back Data", "resume"), root.events)
    assertFalse(docker.isFinishing)
  }

  @Test
  fun backAndIntentsOutsideThePages() {
    val docker = Robolectric.buildActivity(TestDocker::class.java).setup().get()
    val root = docker.layout.getChildAt(0) as RootPage
    // An Intent to an Activity goes to the docker.
    val other = Intent(docker, Activity::class.java)
    root.startActivityForResult(other, 3)
    assertEquals(other.component, shadowOf(docker).nextStartedActivity.component)
    // RESULT_OK is -1, which gives the event string "result 3 -1 null".
    shadowOf(docker).receiveResult(other, Activity.RESULT_OK, null)
    assertEquals("result 3 -1 null", root.events.last())

    // A dialog on the page takes back first; then back on the root page finishes the docker.
    PageDialog(root, 0).show()
    // The first back only closes the dialog; idling lets the dismissal run before the check.
    docker.onBackPressed()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    assertFalse(docker.isFinishing)
    docker.onBackPressed()
    assertTrue(docker.isFinishing)
  }
}
