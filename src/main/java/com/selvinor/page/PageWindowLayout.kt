/*
 * Container layout that inflates a windows layout into the page activity itself, then splits it
 * into a content area and a dialog area above it. Content calls replace the single child of the
 * content area. Dialogs are shown by adding their decor view to the dialog area and pushing them
 * on a stack, and removing a dialog reverses both steps. The stack is used for lookups through
 * hasDialogMatching.
 */
package com.selvinor.page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selvinor.page.dialog.PageDialog
import java.util.Stack

/**
 * 在页面中，有两种角色，有容器对象，有内容对象，该布局属于容器对象
 */
class PageWindowLayout(pageActivity: BasePageActivity) : PageBaseLayout(pageActivity) {

  private val activity: BasePageActivity = pageActivity
  private val dialogContainer: ViewGroup
  private val contentContainer: ViewGroup

  private val dialogStack = Stack<PageDialog>()

  init {
    // The two containers can only be found after this inflation, so they are assigned here.
    View.inflate(pageActivity.context, R.layout.lib_page_activity_windows_layout, pageActivity)
    contentContainer = getDecorView().findViewById(R.id.__PageActivityLayout)
    dialogContainer = getDecorView().findViewById(R.id.__PageDialogLayout)
  }

  override fun setContentLayout(layoutId: Int) {
    val v = LayoutInflater.from(activity.context).inflate(layoutId, null, false)
    contentContainer.removeAllViews()
    contentContainer.addView(v)
  }

  open fun setContentView(v: View){
    contentContainer.removeAllViews()
    contentContainer.addView(v)
  }

  fun hasDialogMatching(function: (PageDialog) -> Boolean): Boolean {
    // The search runs from the most recently added dialog downward and stops at the first match,
    // and an empty stack gives false.
    for (i in dialogStack.indices.reversed()) {
      val dialog = dialogStack[i]
      if (function(dialog)) {
        return true
      }
    }

    return false
  }

  /**
   * 实际显示弹窗
   */
  fun addDialog(dialog: PageDialog) {
    val v = dialog.windows.getDecorView()
    // The click listener is set before the view is attached to the dialog area.
    v.rootView.setOnClickListener(::onBackgroundClick)
    dialogContainer.addView(v)
    dialogStack.push(dialog)
  }

  /**
   * 实际移除弹窗
   */
  fun removeDialog(dialog: PageDialog) {
    // Nothing is removed when the dialog area has no children, and the click listener is cleared
    // only once the stack is empty.
    if (dialogContainer.childCount > 0){
      val v = dialog.windows.getDecorView()
      dialogContainer.removeView(v)
      dialogStack.remove(dialog)
      if (dialogStack.empty()){
        v.rootView.setOnClickListener(null)
      }
    }
  }

  // Swallows clicks on the background while a dialog is shown
  private fun onBackgroundClick(v: View) {
  }
}
