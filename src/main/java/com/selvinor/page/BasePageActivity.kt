/*
 * Lets a view act like an Activity, so that screen code can run as a page inside the docker
 * Activity that is its context. Calls an Activity would make for itself, such as the window
 * manager, system services, the UI thread, transitions and starting other screens, are passed on
 * to that docker. The docker drives the protected lifecycle hooks through the perform methods. A
 * result set with setResult stays on the page until the docker closes the page and calls
 * deliverResult, which hands it to the page held in resultTo.
 */
package com.selvinor.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * A page: a FrameLayout that lives like an Activity inside a [PageDocker], which is its context.
 * The docker runs its lifecycle; an Intent to a page class opens that page above this one.
 */
abstract class BasePageActivity(context: Context) : FrameLayout(context) {

  /**
   * Holds the page's content and any dialogs shown on it; on Back the docker asks it about dialogs
   * before telling the page.
   */
  val windows = PageWindowLayout(this)

  /**
   * Stays empty until the docker calls attach with the Intent that opened the page.
   */
  private var pageIntent = Intent()
  internal var animEnabled = true
    private set

  /** The page that asked for this one with a request code, and that gets its result. */
  internal var resultTo: BasePageActivity? = null
  /**
   * Stays -1 when no page asked for a result; startActivityForResult sets resultTo only for a code
   * of 0 or more.
   */
  internal var requestCode = -1
  /**
   * A page that finishes without calling setResult reports RESULT_CANCELED with null data.
   */
  private var resultCode = Activity.RESULT_CANCELED
  private var resultData: Intent? = null

  /**
   * The cast throws ClassCastException if the page was built with a context that is not a
   * PageDocker.
   */
  fun getDocker(): PageDocker = context as PageDocker

  fun getActivity(): AppCompatActivity = getDocker()

  fun getIntent(): Intent = pageIntent

  fun getWindowManager(): WindowManager = getDocker().windowManager

  fun getSystemService(name: String): Any? = getDocker().getSystemService(name)

  fun enableAnim(enable: Boolean) {
    animEnabled = enable
  }

  fun setContentView(layoutId: Int) = windows.setContentLayout(layoutId)

  fun setContentView(view: View) = windows.setContentView(view)

  fun runOnUiThread(action: Runnable) = getDocker().runOnUiThread(action)

  fun overridePendingTransition(enterAnim: Int, exitAnim: Int) =
    getDocker().overridePendingTransition(enterAnim, exitAnim)

  fun setResult(resultCode: Int, data: Intent?) {
    this.resultCode = resultCode
    resultData = data
  }

  open fun finish() {
    getDocker().finishPage(this)
  }

  /**
   * A code of -1 passes no resultTo, so the opened page returns nothing.
   */
  fun startActivity(intent: Intent) = startActivityForResult(intent, -1)

  /** An Intent whose class is a page opens it in the docker; any other goes to the docker. */
  override fun startActivityForResult(intent: Intent, requestCode: Int) {
    val pageClass = PageDocker.pageClassOf(intent)
    if (pageClass == null) getDocker().startActivityForResult(intent, requestCode)
    else getDocker().openPage(pageClass, intent, if (requestCode >= 0) this else null, requestCode, null)
  }

  internal fun attach(intent: Intent) {
    pageIntent = intent
  }

  internal fun deliverResult() {
    // The docker calls this after it removes the page; with no resultTo nothing is delivered.
    resultTo?.onActivityResult(requestCode, resultCode, resultData)
  }

  internal fun performCreate(savedInstanceState: Bundle?) = onCreate(savedInstanceState)
  internal fun performStart() = onStart()
  internal fun performResume() = onResume()
  internal fun performPause() = onPause()
  internal fun performStop() = onStop()
  internal fun performDestroy() = onDestroy()
  internal fun performSaveInstanceState(outState: Bundle) = onSaveInstanceState(outState)
  internal fun performRestoreInstanceState(state: Bundle) = onRestoreInstanceState(state)

  protected open fun onCreate(savedInstanceState: Bundle?) {}
  protected open fun onStart() {}
  protected open fun onResume() {}
  protected open fun onPause() {}
  protected open fun onStop() {}
  protected open fun onDestroy() {}
  protected open fun onSaveInstanceState(outState: Bundle) {}
  protected open fun onRestoreInstanceState(savedInstanceState: Bundle) {}

  /** Back closes the page, as it does an Activity. */
  open fun onBackPressed() {
    finish()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

  open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
}
