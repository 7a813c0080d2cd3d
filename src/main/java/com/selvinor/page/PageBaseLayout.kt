package com.selvinor.page

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

open class PageBaseLayout(private val layout: FrameLayout) {
    private val container: ViewGroup = layout

    fun getDecorView(): ViewGroup {
        return container
    }
    /**
     * Replaces whatever the container holds. Inflating with a null root drops the layout's own
     * root params, so the container applies its defaults.
     */
    open fun setContentLayout(layoutId: Int) {
        // Remove all views in the container
        container.removeAllViews()
        // Inflate the new layout from the given resource
        val view = LayoutInflater.from(layout.context).inflate(layoutId, null)
        // Add the new view to the container
        container.addView(view)
    }
}
