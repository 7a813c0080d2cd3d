/*
 * Turns a video ad event into an Adjust event with string parameters, passing the event name
 * through unchanged. Non-video ads, and platforms outside the three mapped codes, are dropped
 * before anything is sent.
 */
package app.ads3;

import com.ixtafen.lib.ad.info.AdInfo;

import java.util.HashMap;
import java.util.Map;

import analytics.AdjustTracker;

/**
 * 视频广告事件上报器
 */
public class VideoAdReporter {
    
    /**
     * 上报视频广告事件
     * @param eventName 事件名称
     * @param info 广告信息
     */
    public static void reportVideoAd(String eventName, AdInfo info) {
        // 只处理视频广告
        if (!"video".equals(info.getType())) {
            return;
        }
        
        // 根据广告平台映射到 ad_adnet
        String adNet = null;
        // Platform codes are compared as strings. Any other code, or null, leaves adNet null, and
        // the event is not sent.
        if ("8".equals(info.getPlatform())) {
            adNet = "Tencent";
        } else if ("28".equals(info.getPlatform())) {
            adNet = "kuaishou";
        } else if ("15".equals(info.getPlatform())) {
            adNet = "Toutiao";
        }
        
        if (adNet == null) {
            return;
        }
        
        Map<String, String> params = new HashMap<>();
        params.put("ad_pid", info.getCode());                      // 广告位 ID
        params.put("ad_adtype", info.getType());                   // 广告类型：video
        params.put("ad_adnet", adNet);                             // 广告平台标识
        params.put("ad_event", "1");                               // 事件数
        // Integer division drops the milliseconds, so 12345678 ms becomes "12345".
        params.put("ad_date", String.valueOf(System.currentTimeMillis() / 1000));  // 当前时间戳（秒）
        
        AdjustTracker.trackEventWithParams(eventName, params);
    }
}
