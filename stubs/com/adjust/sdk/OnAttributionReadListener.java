// Stand-in for the Adjust attribution read callback (com.adjust.sdk.OnAttributionReadListener).
package com.adjust.sdk;

public interface OnAttributionReadListener {
    void onAttributionRead(AdjustAttribution attribution);
}
