/*
 * Shows the text of a string resource in a short toast.
 */
package o3

import android.content.Context
import android.widget.Toast

object ToastHelper {
    fun show(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
