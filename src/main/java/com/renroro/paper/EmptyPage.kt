/*
 * Declares a page that adds nothing to PageActivity beyond passing the context on.
 */
package com.renroro.paper

import android.content.Context
import com.selvinor.page.PageActivity

class EmptyPage(context: Context) : PageActivity(context) {



}
