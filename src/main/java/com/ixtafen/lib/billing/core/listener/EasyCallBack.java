/*
 * A per-call callback that gets the result and a value of type T.
 */
package com.ixtafen.lib.billing.core.listener;

import androidx.annotation.NonNull;

import com.ixtafen.lib.billing.core.info.BillingEasyResult;

/**
 * The result of one billing call, for the caller that made it.
 */
public interface EasyCallBack<T> {
    void callback(@NonNull BillingEasyResult result, T t);
}
