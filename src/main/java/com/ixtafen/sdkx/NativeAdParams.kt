/*
 * Layout options for a native ad, whose size defaults to full width and a height that wraps its
 * content.
 */
package com.ixtafen.sdkx

import android.view.ViewGroup

data class NativeAdParams(
    val alignBottom: Boolean,
    val marginVertical: Int,
    val layoutId: Int = 0,
    val width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    val marginStart: Int = 0
)
