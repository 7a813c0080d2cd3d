/*
 * A base list row; by default a key matches it when the key equals data.
 */
package com.ixtafen.debugger.item

import android.view.View

/**
 * A row of the debugger list, found again by its key.
 */
open class RecyclerItem(val data: Any?) {
    var onLongClick: ((View) -> Unit)? = null

    open fun matchesKey(key: Any?): Boolean = key == data
}
