/*
 * Checks that AdCardManager.showAdCard returns true and that an AdCardDialog then shows text from
 * the asset config. The test polls for up to five seconds, sleeping 20 ms and draining the main
 * looper each round. It then walks the dialog's whole view tree and collects every TextView's
 * text; buttons are included because Button extends TextView.
 */
package app.adcard

import com.ixtafen.ads.InitContentProvider
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ui.AdCardDialog

@RunWith(RobolectricTestRunner::class)
class AdCardManagerTest {
    @Test
    fun showAdCardShowsTheCardFromTheAssetConfig() {
        Robolectric.setupContentProvider(InitContentProvider::class.java)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertTrue(AdCardManager.showAdCard(activity))
        // the asset config is read in the background, then the card shows on the main thread
        val deadline = System.currentTimeMillis() + 5000
        // The loop ends on the dialog or at the deadline; after a timeout the cast below fails the
        // test.
        while (ShadowDialog.getLatestDialog() !is AdCardDialog && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val card = ShadowDialog.getLatestDialog() as AdCardDialog
        assertTrue(card.isShowing)
        val texts = mutableListOf<CharSequence>()
        fun collect(v: android.view.View) {
            if (v is TextView) texts += v.text
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(card.window!!.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("More apps", "Another app to try", "Get it")))
    }
}
