/*
 * Plain public fields with no defaults; both start null.
 */
package com.ixtafen.lib.ad.info;

/**
 * One ad unit of a platform: its type and its code.
 */
public class AdUnit {
    public String type;
    public String code;
}
