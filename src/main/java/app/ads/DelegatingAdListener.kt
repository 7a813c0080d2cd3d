/*
 * Forwards every AdListener callback to a replaceable delegate, so the real listener can be
 * swapped or cleared at any time without registering this object again.
 */
package app.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener

internal class DelegatingAdListener : AdListener {
    /**
     * While this is null, every callback is dropped silently.
     */
    private var delegate: AdListener? = null

    fun setDelegate(listener: AdListener?) {
        delegate = listener
    }

    override fun onAdRequest(ad: Ad) {
        delegate?.onAdRequest(ad)
    }

    override fun onAdFailedToLoad(ad: Ad, throwable: Exception) {
        delegate?.onAdFailedToLoad(ad, throwable)
    }

    override fun onAdLoaded(ad: Ad) {
        delegate?.onAdLoaded(ad)
    }

    override fun onAdFailedToShow(ad: Ad, throwable: Exception) {
        delegate?.onAdFailedToShow(ad, throwable)
    }

    override fun onAdShown(ad: Ad) {
        delegate?.onAdShown(ad)
    }

    override fun onAdClicked(ad: Ad) {
        delegate?.onAdClicked(ad)
    }

    override fun onAdClosed(ad: Ad) {
        delegate?.onAdClosed(ad)
    }

    override fun onAdRewarded(ad: Ad) {
        delegate?.onAdRewarded(ad)
    }

    override fun onAdRevenue(ad: Ad) {
        delegate?.onAdRevenue(ad)
    }
}
