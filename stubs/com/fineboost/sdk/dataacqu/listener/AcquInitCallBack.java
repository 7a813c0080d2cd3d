package com.fineboost.sdk.dataacqu.listener;

/**
 * Stand-in for Fineboost's data agent init callback (not served here).
 */
public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String errorMsg);
}
