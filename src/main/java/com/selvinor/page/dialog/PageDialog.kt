/*
 * A dialog shown inside a BasePageActivity page. Its view tree is a PageBaseLayout wrapping a
 * PageDialogView, created lazily and filled from the layout resource during construction. show()
 * runs onCreate once, adds the dialog to the activity's windows, then fades in and calls onShow.
 * dismiss() fades out, removes the dialog and calls onDismiss. The shown and dismissed flags are
 * never reset, so an instance is shown at most once and dismissed at most once.
 */
package com.selvinor.page.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.CallSuper

import com.selvinor.page.BasePageActivity
import com.selvinor.page.PageBaseLayout
import com.selvinor.page.setOnEndAction

/**
 * Page中的Dialog
 */
open class PageDialog(
    /** 页面 */
    private val pageActivity: BasePageActivity,
    /** 布局资源 */
    layoutRes: Int
) {

    //窗口，延迟创建
    val windows by lazy { PageBaseLayout(PageDialogView(context)) }

    /** 上下文 */
    @Suppress("LeakingThis")
    private val context = pageActivity.context

    //是否使用渐变动画
    private var animated = true
    //是否还需要调用onCreate
    private var needsCreate = true

    //是否被显示过，是否已经被隐藏了
    private var shown = false
    private var dismissed = false

    //回调
    private var onShowCallback : () -> Unit = { }
    private var onDismissCallback: () -> Unit = { }
    private var onClickCallback: (View) -> Unit = { }

    /** 返回按钮 */
    open fun onBackPressed(): Boolean {
        // Back press always closes the dialog and reports the event as handled.
        dismiss()
        return true
    }

    init {
        // Reading windows here triggers its lazy creation; context is already set by then because
        // property initializers run in declaration order before this block.
        if (layoutRes > 0) {
            windows.setContentLayout(layoutRes)
        }
    }

    /** 创建时调用 */
    open fun onCreate() {
    }

    /** 显示前的动画 */
    open fun onPreShowAnim(function: () -> Unit) {
        // The fade-in starts from alpha 0, and function runs only when the animation ends, so
        // onShow sees a fully visible dialog.
        if (animated) {
            windows.getDecorView().alpha = 0f
            val config = windows.getDecorView().animate().alpha(1f)
            config.setOnEndAction {
                function()
            }
        } else {
            function()
        }
    }

    /** 显示 */
    @CallSuper
    protected open fun onShow() {
        onShowCallback()
    }

    /** 显示 */
    open fun show() {
        if (needsCreate) {
            needsCreate = false
            onCreate()
        }

        if (!shown) {
            shown = true
            //空监听，拦截点击
            windows.getDecorView().setOnClickListener { }
            // The dialog is added before the fade starts so its view is attached while it
            // animates.
            pageActivity.windows.addDialog(this)
            onPreShowAnim {
                onShow()
            }
        }
    }

    /** 隐藏前的动画 */
    open fun onPreDismissAnim(function: () -> Unit) {
        // Removal waits for the fade-out to finish; with animation off it happens at once.
        if (animated) {
            val config = windows.getDecorView().animate().alpha(0f)
            config.setOnEndAction {
                function()
            }
        } else {
            function()
        }
    }

    /** 隐藏后调用 */
    @CallSuper
    protected open fun onDismiss() {
        onDismissCallback()
    }

    /**
     * 隐藏
     */
    open fun dismiss() {
        // Repeated calls, such as two back presses during the fade-out, are ignored, so
        // removeDialog and onDismiss run once.
        if (dismissed) return
        dismissed = true

        onPreDismissAnim {
            pageActivity.windows.removeDialog(this)
            onDismiss()
        }
    }

    /** 点击事件回调 */
    @CallSuper
    protected open fun onClick(view: View) {
        onClickCallback(view)
    }

    /** 自定义弹窗视图 */
    class PageDialogView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : FrameLayout(context, attrs, defStyleAttr) {
    }
}
