// Stand-in for an Amazon Publisher Services bid (com.amazon.device.ads.DTBAdResponse).
package com.amazon.device.ads;

public class DTBAdResponse {
    private final DTBAdSize[] sizes;

    DTBAdResponse(DTBAdSize[] sizes) {
        this.sizes = sizes;
    }
}
