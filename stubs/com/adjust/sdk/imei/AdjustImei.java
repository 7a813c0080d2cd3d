// Stand-in for the Adjust IMEI plugin (com.adjust.sdk.imei.AdjustImei): reads no device id.
package com.adjust.sdk.imei;

public class AdjustImei {
    public static void readImei() {
    }
}
