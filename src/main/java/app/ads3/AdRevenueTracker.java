/*
 * Keeps three persisted running totals of ad revenue, each with its own key and threshold. When a
 * total passes its threshold, a "Total_Ads_Revenue_*" event is logged with the accumulated value
 * and the ad's currency code, and the total is reset. reportAdRevenue runs the three totals in a
 * fixed order once the plugin config check passes.
 */
package app.ads3;

import android.content.Context;
import android.os.Bundle;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.log.IxtafenLog;

import app.App;
import util.BillingLocalStore;
import analytics.Analytics;

/**
 * 广告收益统计
 */
public class AdRevenueTracker {

    /**
     * 0.1统计。
     */
    private static void reportRevenue01(Context context, AdInfo info) {
        // This key is shared with reportRevenue01 in AdImpressionTracker, so both classes add to
        // and reset the same stored total.
        String cacheKey = "ixtafen_sdk_revenue_cache";
        float cachePrice = BillingLocalStore.getFloat(cacheKey, 0f);
        float price = (float) info.getRevenuePrice();
        // The currency comes from the current ad only, while the value may include revenue carried
        // over from earlier ads.
        String currency = info.getRevenueCurrencyCode();
        price += cachePrice;
        IxtafenLog.i("【广告价格-01】【" + info.getType() + "】:当前价格=" + (float) info.getRevenuePrice() + "，累计价格=" + price);
        // A stored 0.06 plus a new 0.05 gives about 0.11, which is sent; 0.04 plus 0.05 gives
        // 0.09, which is stored instead.
        if (price > 0.1f) {
            Bundle bundle = new Bundle();
            bundle.putString("currency", currency);
            bundle.putDouble("value", price);
            Analytics.logEvent(context, "Total_Ads_Revenue_01", bundle);
            price = 0f;
        }
        BillingLocalStore.putFloat(cacheKey, price);
    }

    /**
     * 0.01统计。
     */
    private static void reportRevenue001(Context context, AdInfo info) {
        String cacheKey = "ixtafen_sdk_revenue_cache_001";
        float cachePrice = BillingLocalStore.getFloat(cacheKey, 0f);
        float price = (float) info.getRevenuePrice();
        String currency = info.getRevenueCurrencyCode();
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
        String currency = info.getRevenueCurrencyCode();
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
        // Unlike AdImpressionTracker.reportAdRevenue, there is no SDK check here, so the plugin
        // flag alone decides.
        if (!App.getInstance().getPluginConfig().isRevenueReportEnabled()) {
            return;
        }
        reportRevenue01(context, info);
        reportRevenue001(context, info);
        reportRevenue005(context, info);
    }
}
