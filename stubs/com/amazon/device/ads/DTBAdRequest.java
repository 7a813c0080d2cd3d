// Stand-in for an Amazon Publisher Services bid request (com.amazon.device.ads.DTBAdRequest): it
// answers on the main thread with a bid for the sizes asked, or a failure when no sizes were set or
// AdRegistration has no app id.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        // Nothing is fetched here; the SDK's loadAd asks Amazon's bid server over the network.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sizes.length == 0 || !AdRegistration.isInitialized()) {
                callback.onFailure(new AdError("No ad size or no app id"));
            } else {
                callback.onSuccess(new DTBAdResponse(sizes));
            }
        });
    }
}
