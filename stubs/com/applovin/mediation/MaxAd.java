// Stand-in for an AppLovin MAX ad (com.applovin.mediation.MaxAd).
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getNetworkName();

    String getAdUnitId();

    String getPlacement();

    /** Revenue of one impression, in USD. */
    double getRevenue();
}
