/*
 * Shared string keys under which senders put values into EventParams and receivers read them back.
 * Reading a key that was never put gives null.
 */
package event;

/**
 * Parameter names of the ad events.
 */
public final class EventKeys {
    public static final String SCENE_ID = "scene_id";
    public static final String AD_ID = "ad_id";
    public static final String AD_TYPE = "ad_type";
    public static final String VALUE = "value";
    public static final String PLATFORM = "platform";
    public static final String CODE = "code";
    public static final String EXTRA = "extra";
    public static final String REVENUE = "revenue";
}
