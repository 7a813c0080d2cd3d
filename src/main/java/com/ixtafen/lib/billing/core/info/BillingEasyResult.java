/*
 * A mutable result holder whose public fields the billing handler fills; listeners read its flags,
 * code, message and state.
 */
package com.ixtafen.lib.billing.core.info;

/**
 * The outcome of one billing call, as reported by the billing handler.
 */
public class BillingEasyResult {
    public enum State {
        SUCCESS,
        ERROR,
        ERROR_NOT_OWNED
    }

    public boolean isSuccess;
    public boolean isCancel;
    public boolean isError;
    /**
     * The product is already owned.
     */
    public boolean isErrorOwned;
    public int responseCode;
    public String responseMsg;
    public State state;
}
