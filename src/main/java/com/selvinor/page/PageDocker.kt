/*
 * Hosts a stack of page views in one Activity, and only the top page follows the Activity's start
 * and resume state. Opening a page pauses and stops the page below it, then builds the new one by
 * reflection from its Context constructor. Finishing a page ends its lifecycle, starts the page
 * under it, delivers the result and then resumes that page. The started and resumed flags record
 * the Activity's own state, so a page added or removed partway through its lifecycle is brought to
 * the same point.
 */
package com.selvinor.page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.App

/**
 * The one Activity that hosts the pages: a stack of [BasePageActivity] views inside
 * [getOpenGlLayout], the root page being [getPageClass]. Lifecycle, back, activity results and
 * permission results go to the top page.
 */
abstract class PageDocker : AppCompatActivity() {

  /**
   * Ordered bottom to top: index 0 is the root page, and the last entry is the one that gets
   * lifecycle events.
   */
  private val pages = ArrayList<BasePageActivity>()
  private var started = false
  private var resumed = false

  abstract fun getPageClass(): Class<out BasePageActivity>

  /** Sets the docker's content view, which must hold [getOpenGlLayout]. */
  abstract fun setupContent()

  abstract fun getOpenGlLayout(): FrameLayout

  /** The app's settings; in debug the page lifecycle is logged (PageLogger). */
  fun setConfig(config: App.Config) {
    PageLogger.setDebugEnabled(App.isDebug())
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setupContent()
    PageDockerRegistry.register(this)
    // The root page gets the launching Intent and the saved state; it has no resultTo, so it never
    // delivers a result.
    openPage(getPageClass(), intent, null, -1, savedInstanceState)
  }

  internal fun openPage(
    pageClass: Class<out BasePageActivity>, intent: Intent, resultTo: BasePageActivity?,
    requestCode: Int, savedInstanceState: Bundle?
  ) {
    // Every page class needs a public constructor that takes a Context, or getConstructor throws
    // NoSuchMethodException.
    val page = pageClass.getConstructor(Context::class.java).newInstance(this)
    page.attach(intent)
    page.resultTo = resultTo
    page.requestCode = requestCode
    // The lower page is paused and stopped before the new page starts, so only one page is running
    // at a time.
    pages.lastOrNull()?.let { below ->
      if (resumed) below.performPause()
      if (started) below.performStop()
    }
    pages.add(page)
    PageLogger.log(pageClass.simpleName) { "onCreate" }
    getOpenGlLayout().addView(page, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    page.performCreate(savedInstanceState)
    // Brings the new page up to the docker's current state; a page opened before onStart is only
    // created, and onStart starts it later.
    if (started) page.performStart()
    if (resumed) page.performResume()
    if (page.animEnabled) {
      page.alpha = 0f
      page.animate().alpha(1f)
    }
  }

  /** Closes the page; the page that asked for it gets its result. Closing the root page finishes the docker. */
  internal fun finishPage(page: BasePageActivity) {
    // A page that was already removed is ignored, so a second finish does nothing.
    if (!pages.contains(page)) return
    // When only the root is left, the Activity itself finishes, and its onDestroy then destroys
    // the root.
    if (pages.size == 1) {
      finish()
      return
    }
    val wasTop = pages.last() === page
    pages.remove(page)
    PageLogger.log(page.javaClass.simpleName) { "finish" }
    // A covered page was already paused and stopped when the page above it opened, so only the top
    // page is paused and stopped here.
    if (wasTop && resumed) page.performPause()
    if (wasTop && started) page.performStop()
    page.performDestroy()
    if (page.animEnabled) {
      // With animation on, the view fades out and stays in the layout until the fade ends.
      page.animate().alpha(0f).setOnEndAction { getOpenGlLayout().removeView(page) }
    } else {
      getOpenGlLayout().removeView(page)
    }
    val top = pages.last()
    // The page that is now on top starts, then receives onActivityResult, then resumes, in the
    // same order Android uses for an Activity that gets a result.
    if (wasTop && started) top.performStart()
    page.deliverResult()
    if (wasTop && resumed) top.performResume()
  }

  override fun onStart() {
    super.onStart()
    started = true
    pages.lastOrNull()?.performStart()
  }

  override fun onResume() {
    super.onResume()
    resumed = true
    pages.lastOrNull()?.performResume()
  }

  override fun onPause() {
    super.onPause()
    resumed = false
    pages.lastOrNull()?.performPause()
  }

  override fun onStop() {
    super.onStop()
    started = false
    pages.lastOrNull()?.performStop()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Pages are destroyed top first, the reverse of the order they were opened in.
    for (page in pages.reversed()) page.performDestroy()
    pages.clear()
    PageDockerRegistry.unregister(this)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Only the root page saves and restores state, and onCreate passes the saved Bundle only to
    // the root.
    pages.firstOrNull()?.performSaveInstanceState(outState)
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    pages.firstOrNull()?.performRestoreInstanceState(savedInstanceState)
  }

  /** A dialog shown on the top page takes back first. */
  override fun onBackPressed() {
    // With no page left, Back falls through to the Activity.
    val page = pages.lastOrNull() ?: return super.onBackPressed()
    // The page's own onBackPressed runs only when hasDialogMatching returns false.
    if (!page.windows.hasDialogMatching { it.onBackPressed() }) page.onBackPressed()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    pages.lastOrNull()?.onActivityResult(requestCode, resultCode, data)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    pages.lastOrNull()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  companion object {
    /** The page class an Intent names, or null when it names none (then it is for an Activity). */
    internal fun pageClassOf(intent: Intent): Class<out BasePageActivity>? {
      // An Intent with no explicit component, such as an implicit action, names no page.
      val name = intent.component?.className ?: return null
      val cls = try {
        Class.forName(name)
      } catch (e: ClassNotFoundException) {
        return null
      }
      // Only subclasses of BasePageActivity count; for an Activity class this returns null, and
      // the docker starts that Activity itself.
      return if (BasePageActivity::class.java.isAssignableFrom(cls)) cls.asSubclass(BasePageActivity::class.java) else null
    }
  }
}
