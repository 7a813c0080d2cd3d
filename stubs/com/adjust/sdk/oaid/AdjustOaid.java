// Stand-in for the Adjust OAID plugin (com.adjust.sdk.oaid.AdjustOaid): reads no device id.
package com.adjust.sdk.oaid;

public class AdjustOaid {
    public static void readOaid() {
    }
}
