/*
 * A POST request that sends a report body built for a given timestamp. The URL is "https:"
 * followed by the remote-config "apiUrl" and "reportEndpoint" values, each with a built-in
 * default. Both callbacks only log. The request is marked not cacheable.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReportRequest extends BaseRequest<ReportResponse> {
    /**
     * Passed to createReportBody when the request is built.
     */
    public final long timestamp;

    public ReportRequest(long timeStamp, @NonNull AdDataSink feature) {
        super(feature, ReportResponse.class, null);
        this.timestamp = timeStamp;
    }

    @Override
    @NonNull
    public HttpRequest<ReportResponse> createRequest() {
        // The parts are joined with nothing between them. apiUrl therefore has to start with "//"
        // and end with "/", as the default does, for the result to be a valid URL.
        String url = "https:" +
                RemoteConfig.INSTANCE.getSdkConfigProvider().getString("apiUrl", "//gw.sdkvendor.example/api/") +
                RemoteConfig.INSTANCE.getSdkConfigProvider().getString(
                        "reportEndpoint",
                        "report");
        // The body is built at the moment the request is created, from the stored timestamp.
        return new HttpRequest<>(HttpMethod.POST,
                url,
                data.createReportBody(timestamp),
                new HttpCallback<ReportResponse>() {
                    @Override
                    public void onFailure(String id, int code, @Nullable String message) {
                        // A failure is only logged; nothing is retried or rethrown here.
                        Logger2.log("onFailure For Url: " + id +
                                "\tcode:" + code + ",\n message: " +
                                message, true);
                    }

                    @Override
                    public void onSuccess(@NonNull String id, @NonNull String body, @Nullable ReportResponse reportResponse) {
                        Logger2.log("On Success For Url: " + body +
                                "\nresponse:" + (reportResponse != null ? reportResponse.toString() : "null"), true);
                    }
                });
    }

    @Override
    public boolean isCacheable() {
        // Reports are never served from cache, so each call goes over the network.
        return false;
    }

    @Override
    @Nullable
    public Class<ReportResponse> getResponseClass() {
        return ReportResponse.class;
    }
}
