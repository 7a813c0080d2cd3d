/*
 * Static wrapper over VerifyHelper: preInit logs a line and passes the context to it, and
 * verifyPurchase forwards the eight purchase fields plus a trailing null.
 */
package com.ixtafen.lib.billing;

import android.content.Context;

import com.ixtafen.lib.log.IxtafenLog;
import com.yifants.sdk.purchase.VerifyHelper;

class PurchaseVerifier {
  public static void preInit(Context context) {
    IxtafenLog.logSdkInfo("YFVerify preInit");
    VerifyHelper.f().g(context);
  }

  public static void verifyPurchase(String receipt, String signature, String publicKey, long localTime,
                                    String orderId, String packageName, String productId, long purchaseTime) {
    VerifyHelper.f().o(
      receipt, signature, publicKey, localTime,
      orderId, packageName, productId, purchaseTime,
      null
    );
  }
}
