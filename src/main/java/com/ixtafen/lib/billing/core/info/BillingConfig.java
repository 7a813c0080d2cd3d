/*
 * Two plain flags, both false until the app sets them.
 */
package com.ixtafen.lib.billing.core.info;

/**
 * Whether purchases are consumed (consumables) or acknowledged (other products) automatically.
 */
public class BillingConfig {
    public boolean isAutoConsume;
    public boolean isAutoAcknowledge;
}
