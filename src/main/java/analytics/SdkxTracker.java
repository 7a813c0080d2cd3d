/*
 * Forwards YF events, YF user properties and Adjust event tokens to the shared SdkX component,
 * tagging each call with its EventEndPoint.
 */
package analytics;

import com.ixtafen.sdkx.EventEndPoint;
import com.ixtafen.sdkx.SdkxKt;

import java.util.Map;

public class SdkxTracker {

    public static void trackYfEvent(String name, Map<String, Object> params) {
        SdkxKt.getSdkX().trackEvent(EventEndPoint.YF, name, params);
    }

    public static void setYfUserProperty(String propertyName, Object value) {
        SdkxKt.getSdkX().setUserProperty(EventEndPoint.YF, propertyName, value);
    }

    /**
     * Adjust events sent this way carry only their token; the params argument is always null.
     */
    public static void trackAdjustEvent(String eventToken) {
        SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, eventToken, null);
    }

}
