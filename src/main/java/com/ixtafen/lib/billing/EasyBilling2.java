/*
 * Static entry point to in-app billing that forwards every call to one shared EasyBilling
 * instance, so listeners, product configs and the auto-consume and auto-acknowledge flags are
 * process-wide. init takes effect only once, and in debug builds it also registers console tooling
 * for billing. Products are registered with addProducts, purchases start with purchase and are
 * read back with queryPurchases. The flag setters change the same config that the status service
 * reports on.
 */
package com.ixtafen.lib.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.billing.core.anno.ProductType;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.lib.billing.core.listener.EasyCallBack;
import com.ixtafen.lib.billing.core.utils.BillingEasyLog;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.config.SdkLocalConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.App;
import util.ClassLoaderUtil;
import analytics.Analytics;
import sdkcheck.SdkAvailability;

public class EasyBilling2 {
  private static final EasyBilling billing = new EasyBilling();
  private static final AtomicBoolean initialized = new AtomicBoolean(false);

  public static void addBillingListener(BillingEasyListener listener) {
    billing.addListener(listener);
  }

  /**
   * 添加产品信息
   * @param type 产品类型 @see{@link BillingClient.ProductType#INAPP}和{@link BillingClient.ProductType#SUBS}
   * @param codes 产品id列表
   */
  public static void addProducts(@NonNull @ProductType String type, @NonNull String... codes){
    // Each code becomes its own ProductConfig with the shared type, so addProducts(type, "a", "b")
    // registers two configs.
    for (String code : codes) {
      if (code.isEmpty()){
        try {
          throw new Exception("productCode不能为空");
        } catch (Exception e) {
          e.printStackTrace();
          BillingEasyLog.e(e.getMessage());
        }
      }
      ProductConfig config = new ProductConfig();
      config.setCode(code);
      config.setType(type);
      billing.addProductConfig(config);
    }
  }

  public static void consumePurchases(@NonNull String purchaseToken, @Nullable EasyCallBack<String> callBack){
    billing.consumePurchase(purchaseToken, callBack);
  }

  public static void init(Activity activity){
    init(activity, null);
  }

  public static void init(Activity context, EasyCallBack<Boolean> callBack) {
    // getAndSet flips the flag before billing.init runs, so only the first call initializes; any
    // later call, along with its callback, is ignored here even if the first init did not succeed.
    if (!initialized.getAndSet(true)) {
      billing.init(context, callBack);
      if (App.isDebug()) {
        IxtafenConsole.registerService("billing", new BillingStatusService());
        // The tools screen is looked up by class name at runtime, and the plugin entry is added
        // only when that class can be found.
        Class<?> activityCls = ClassLoaderUtil.findClass("com.ixtafen.lib.ui.billing.IIxtafenBillingActivity");
        if (activityCls != null) {
          IxtafenConsole.registerPlugin("内购工具", R.drawable.ixtafen_billing_plugin_icon, activityCls);
        }
        // The switch reads and writes the billing-log flag in the local SDK config, and calls
        // saveToAdmin after each change.
        IxtafenConsole.registerSwitch("内购日志", new SwitchCallback() {
          @Override
          public void onChange(boolean newValue) {
            SdkLocalConfig sdkConfig = App.getSdkLocalConfig();
            sdkConfig.getLogCatConfig().setBillingLogEnabled(newValue);
            sdkConfig.saveToAdmin();
          }

          @Override
          public boolean onGet() {
            return App.getSdkLocalConfig().getLogCatConfig().isBillingLogEnabled();
          }
        });
      }
    }
  }

  public static void purchase(@NonNull Activity context, @NonNull String code) {
    purchase(context, code, null);
  }

  public static void purchase(Activity context, @NonNull String code, @Nullable EasyCallBack<List<PurchaseInfo>> callBack) {
    // The pay_start event carries the product code and is sent before the purchase is handed to
    // billing, but only when automatic events are enabled.
    if (SdkAvailability.isAutoEventEnabled()) {
      Analytics.logEvent("pay_start", code, null);
    }
    billing.purchase(context,code, callBack);
  }

  public static void queryPurchases(@NonNull @ProductType String state){
    queryPurchases(state, null);
  }

  public static void queryPurchases(@NonNull @ProductType String state, @Nullable  EasyCallBack<List<PurchaseInfo>> callBack){
    billing.queryOrderAsync(state, callBack);
  }

  public static void queryProduct(@ProductType String productType) {
    billing.queryProduct(productType, null);
  }

  public static void removeBillingListener(BillingEasyListener listener) {
    billing.removeListener(listener);
  }

  /**
   * Writes straight into the shared billing config, which BillingStatusService also reads.
   */
  public static void setAutoAcknowledge(boolean autoAcknowledge) {
    billing.getBillingConfig().isAutoAcknowledge = autoAcknowledge;
  }

  public static void setAutoConsume(boolean autoConsume) {
    billing.getBillingConfig().isAutoConsume = autoConsume;
  }

  private static class BillingStatusService implements ServiceImp {
    @Override
    @NonNull
    public ServiceStatus onGetStatus() {
      ServiceStatus status = new ServiceStatus();
      status.setName("内购服务");
      // The state is chosen in order: 0 when the billing plugin is not declared, 2 when it is
      // declared but billing is unavailable, 1 when both auto flags are on, and 4 with a tip
      // otherwise. For example, autoConsume on and autoAcknowledge off gives state 4.
      if (App.getSdkLocalConfig().getPluginConfig().hasBilling()) {
        if (SdkAvailability.isBillingEnabled()) {
          // The content joins the consume label and the acknowledge label with three spaces
          // between them.
          String content = (billing.getBillingConfig().isAutoConsume ? "自动消耗(开启)" : "自动消耗(关闭)") + "   ";
          content += (billing.getBillingConfig().isAutoAcknowledge ? "自动确认(开启)" : "自动确认(关闭)");
          status.setContent(content);
          if (billing.getBillingConfig().isAutoConsume && billing.getBillingConfig().isAutoAcknowledge) {
            status.setState(1);
          } else {
            status.setState(4);
            status.setTip("请同开发确认并测试已经做了确认购买与消耗操作");
          }
        } else {
          status.setContent("未导入包");
          status.setState(2);
        }
      } else {
        status.setContent("未接入");
        status.setState(0);
      }
      return status;
    }
  }
}
