/*
 * A BasePageActivity whose background is set to white when it is built.
 */
package com.selvinor.page

import android.content.Context
import android.graphics.Color

open class PageActivity(context: Context) : BasePageActivity(context) {

  init {
    setBackgroundColor(Color.WHITE)
  }

}
