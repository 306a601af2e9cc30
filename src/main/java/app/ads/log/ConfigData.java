/*
 * An immutable set of four table names, one per store kind, fixed at construction. Nothing here
 * checks them: null or equal names pass through unchanged, and two stores given the same name
 * would write into one table.
 */
package app.ads.log;

/**
 * Names of the local tables that the crash, error, event and metric log stores write to.
 */
public class ConfigData {
    private final String crashLogId;
    private final String errorLogId;
    private final String eventLogId;
    private final String metricLogId;

    public ConfigData(String crashLogId, String errorLogId, String eventLogId, String metricLogId) {
        this.crashLogId = crashLogId;
        this.errorLogId = errorLogId;
        this.eventLogId = eventLogId;
        this.metricLogId = metricLogId;
    }

    public String getCrashLogId() {
        return crashLogId;
    }

    public String getErrorLogId() {
        return errorLogId;
    }

    public String getEventLogId() {
        return eventLogId;
    }

    public String getMetricLogId() {
        return metricLogId;
    }
}
