package analytics;

/**
 * A source of analytics values for EwAnalyticsSDK.
 */
public interface AnalyticsProvider {
}
