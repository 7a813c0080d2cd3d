// Stand-in for the Amazon Publisher Services MRAID policies (com.amazon.device.ads.MRAIDPolicy).
package com.amazon.device.ads;

/**
 * Only CUSTOM; the SDK's enum has other MRAID policies too.
 */
public enum MRAIDPolicy { CUSTOM }
