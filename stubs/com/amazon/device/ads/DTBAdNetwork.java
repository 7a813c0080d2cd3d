// Stand-in for the Amazon Publisher Services mediation networks (com.amazon.device.ads.DTBAdNetwork).
package com.amazon.device.ads;

/**
 * Only MAX; the SDK's enum lists other mediation networks as well.
 */
public enum DTBAdNetwork { MAX }
