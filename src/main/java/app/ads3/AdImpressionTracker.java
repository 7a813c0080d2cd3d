/*
 * Sends ad analytics built from ad callback data. trackImpression turns one ad's data into an
 * "ad_impression" event with a fixed platform and USD currency. reportAdRevenue feeds each ad's
 * revenue into three persisted running totals, and each total is logged and reset once it passes
 * 0.1, 0.01 or 0.05. reportMaxRevenue passes revenue and placement data to the Adjust tracker.
 * Each public method returns early when SdkAvailability.hasIxtafenSdkX() is true or when its own
 * plugin or Adjust setting is off.
 */
package app.ads3;

import android.content.Context;
import android.os.Bundle;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.log.IxtafenLog;

import analytics.AdjustTracker;
import app.App;
import util.BillingLocalStore;
import analytics.Analytics;
import sdkcheck.SdkAvailability;

public class AdImpressionTracker {
    /**
     * The plugin config is checked first, and the SDK check is reached only when impression
     * reporting is on.
     */
    public static void trackImpression(Context context, AdInfo info) {
        if (!App.getInstance().getPluginConfig().isImpressionReportEnabled()) {
            return;
        }
        
        // Returns before logging whenever hasIxtafenSdkX is true, even if impression reporting is
        // enabled.
        if (SdkAvailability.hasIxtafenSdkX()) {
            return;
        }
        
        String networkName = info.getData("networkName");
        String format = info.getData("format.label");
        String adUnitId = info.getData("adUnitId");
        
        // 发送广告展示事件
        Bundle impressionBundle = new Bundle();
        impressionBundle.putString("ad_platform", "appLovin");
        impressionBundle.putString("ad_unit_name", adUnitId);
        impressionBundle.putString("ad_format", format);
        impressionBundle.putString("ad_source", networkName);
        impressionBundle.putDouble("value", info.getRevenuePrice());
        impressionBundle.putString("currency", "USD");
        
        Analytics.logEvent(context, "ad_impression", impressionBundle);
    }
    
    /**
     * 0.1统计。
     */
    private static void reportRevenue01(Context context, AdInfo info) {
        // reportRevenue01 in AdRevenueTracker uses the same key string, so calls through either
        // class add to one stored total.
        String cacheKey = "ixtafen_sdk_revenue_cache";
        float cachePrice = BillingLocalStore.getFloat(cacheKey, 0f);
        float price = (float) info.getRevenuePrice();
        String currency = "USD";
        // Adds the remainder carried over from earlier ads; for example, a stored 0.07 plus a new
        // 0.05 gives about 0.12.
        price += cachePrice;
        IxtafenLog.i("【广告价格-01】【" + info.getType() + "】:当前价格=" + (float) info.getRevenuePrice() + "，累计价格=" + price);
        // The test is strictly greater, so a total of exactly 0.1f is kept and carried forward. A
        // total of 0.12 passes, is sent as the event value and is reset to zero.
        if (price > 0.1f) {
            Bundle bundle = new Bundle();
            bundle.putString("currency", currency);
            bundle.putDouble("value", price);
            Analytics.logEvent(context, "Total_Ads_Revenue_01", bundle);
            price = 0f;
        }
        // The value is always written back, either the reset zero or the grown total, so the next
        // ad continues from it.
        BillingLocalStore.putFloat(cacheKey, price);
    }

    /**
     * 0.01统计。
     */
    private static void reportRevenue001(Context context, AdInfo info) {
        // Uses the same steps with its own key and a 0.01 threshold. A stored 0.004 plus 0.003
        // gives 0.007, which is kept; a further 0.005 makes 0.012, which is sent and cleared.
        String cacheKey = "ixtafen_sdk_revenue_cache_001";
        float cachePrice = BillingLocalStore.getFloat(cacheKey, 0f);
        float price = (float) info.getRevenuePrice();
        String currency = "USD";
        price += cachePrice;
        IxtafenLog.i("【广告价格-001】【" + info.getType() + "】:当前价格=" + (float) info.getRevenuePrice() + "，累计价格=" + price);
        if (price > 0.01f) {
            Bundle bundle = new Bundle();
            bundle.putString("currency", currency);
            bundle.putDouble("value", price);
            Analytics.logEvent(context, "Total_Ads_Revenue_001", bundle);
            price = 0f;
        }
        BillingLocalStore.putFloat(cacheKey, price);
    }

    /**
     * 0.05统计。
     */
    private static void reportRevenue005(Context context, AdInfo info) {
        String cacheKey = "ixtafen_sdk_revenue_cache_005";
        float cachePrice = BillingLocalStore.getFloat(cacheKey, 0f);
        float price = (float) info.getRevenuePrice();
        String currency = "USD";
        price += cachePrice;
        IxtafenLog.i("【广告价格-005】【" + info.getType() + "】:当前价格=" + (float) info.getRevenuePrice() + "，累计价格=" + price);
        if (price > 0.05f) {
            Bundle bundle = new Bundle();
            bundle.putString("currency", currency);
            bundle.putDouble("value", price);
            Analytics.logEvent(context, "Total_Ads_Revenue_005", bundle);
            price = 0f;
        }
        BillingLocalStore.putFloat(cacheKey, price);
    }

    /**
     * 广告收益统计
     */
    public static void reportAdRevenue(Context context, AdInfo info) {
        // The SDK check comes first, so when hasIxtafenSdkX is true the plugin config is never
        // consulted.
        if (SdkAvailability.hasIxtafenSdkX()) {
            return;
        }
        
        if (!App.getInstance().getPluginConfig().isRevenueReportEnabled()) {
            return;
        }
        // Each total receives the same revenue value independently, so one ad can trigger none,
        // some or all three events.
        reportRevenue01(context, info);
        reportRevenue001(context, info);
        reportRevenue005(context, info);
    }

    /**
     * 上报广告收益（applovin_max_sdk 源）
     * @param info 广告信息
     */
    public static void reportMaxRevenue(AdInfo info) {
        if (SdkAvailability.hasIxtafenSdkX()) {
            return;
        }
        
        if (!SdkAvailability.isAdjustEnabled()) {
            return;
        }
        
        String networkName = info.getData("networkName");
        String placement = info.getData("placement");
        String adUnitId = info.getData("adUnitId");
        
        // Forwards the raw double revenue with a fixed source label; nothing is accumulated and no
        // currency is passed.
        AdjustTracker.trackAdRevenue(
            "applovin_max_sdk",
            info.getRevenuePrice(),
            networkName,
            adUnitId,
            placement
        );
    }
}
