/*
 * Passes each received event name and bundle on to the analytics logger, always with the fixed
 * string "clx" as the first argument.
 */
package analytics;

import android.os.Bundle;

import logger.AnalyticsLogger;

public class AnalyticsForwarder implements EventListener {
    private final AnalyticsLogger analytics;

    public AnalyticsForwarder(AnalyticsLogger analyticsLogger) {
        analytics = analyticsLogger;
    }

    @Override
    public void onEvent(String eventName, Bundle bundle) {
        analytics.logEvent("clx", eventName, bundle);
    }
}
