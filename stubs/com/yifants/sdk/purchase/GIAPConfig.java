/*
 * Stand-in for the Yifants purchase SDK's settings (see VerifyHelper): keeps the debug flag.
 */
package com.yifants.sdk.purchase;

public class GIAPConfig {
    private static boolean debugAble;

    public static void setDebugAble(boolean debugAble) {
        GIAPConfig.debugAble = debugAble;
    }
}
