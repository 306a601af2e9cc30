package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Posts a report; failures and successes are only logged.
 */
public class ReportRequest extends BaseRequest<ReportResponse> {


    public ReportRequest(@NonNull AdDataSink adDataSink) {
        super(adDataSink, ReportResponse.class, null);
    }

    @NonNull
    @Override
    public HttpRequest<ReportResponse> createRequest() {
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + RemoteConfig.instance.getSettings().getString("apiUrl", "//gw.reports.example/api/") + RemoteConfig.instance.getSettings().getString("reportEndpoint", "report"),
                headerProvider.getHeaders(),
                new HttpCallback<ReportResponse>() {
                    @Override
                    public void onFailure(String url, int code, @Nullable String message) {
                        LogAppender.appendAndLog(new StringBuilder().append("onFailure For Url: ").append(url).append("\tcode:").append(code).append(",\n message: "), message, true);
                    }

                    @Override
                    public void onSuccess(@NonNull String body, @NonNull String url, @Nullable ReportResponse response) {
                        LogAppender.appendAndLog(new StringBuilder().append("On Success For Url: ").append(url).append("\nresponse:"), response != null ? response.toString() : "null", true);
                    }
                }
        );
    }

    @Override
    public boolean shouldRetry() {
        // A failed report is dropped, never resent.
        return false;
    }

    @Nullable
    @Override
    public Class<ReportResponse> getResponseClass() {
        return ReportResponse.class;
    }

}
