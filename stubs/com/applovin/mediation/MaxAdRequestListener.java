// Stand-in for the AppLovin MAX request listener (com.applovin.mediation.MaxAdRequestListener).
package com.applovin.mediation;

public interface MaxAdRequestListener {
    void onAdRequestStarted(String adUnitId);
}
