/*
 * Builds a POST of the data sink's body to the debug endpoint and reports the outcome to an
 * optional listener. Both URL parts come from remote config, with built-in defaults. A success
 * passes the raw body and the parsed ReportResponse. A failure passes FAILURE with nulls, after
 * logging the code and message.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DebugReportRequest extends BaseRequest<ReportResponse> {
    public DebugReportRequest(@NonNull AdDataSink response, @Nullable Class<ReportResponse> classType, @Nullable EventBinder<ReportResponse> listener) {
        super(response, classType, listener);
    }

    @NonNull
    @Override
    public HttpRequest<ReportResponse> createRequest() {
        // The URL is "https:" + apiUrl + dbgEndpoint, so a configured apiUrl must begin with "//"
        // and end with "/", as the default does.
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" +
                        RemoteConfig.INSTANCE.getSdkConfigProvider().getString("apiUrl", "//gw.sdk-gateway.example/api/") +
                        RemoteConfig.INSTANCE.getSdkConfigProvider().getString("dbgEndpoint", "debug"),
                data.buildBody(),
                new HttpCallback<ReportResponse>() {
                    @Override
                    public void onSuccess(@NonNull String body, @NonNull String url, @Nullable ReportResponse response) {
                        Logger2.log("On Success For Url: " + url + "\n" + "response:" + (response != null ? response.toString() : "null"), true);
                        if (listener != null) {
                            listener.onResult(FetchResult.SUCCESS, body, response);
                        }
                    }

                    @Override
                    public void onFailure(String url, int statusCode, @Nullable String errorMessage) {
                        Logger2.log("onFailure For Url: " + url + "\tcode:" + statusCode + ",\n message: " + errorMessage, true);
                        if (listener != null) {
                            listener.onResult(FetchResult.FAILURE, null, null);
                        }
                    }
                });
    }

    @Nullable
    @Override
    public Class<ReportResponse> getResponseClass() {
        return ReportResponse.class;
    }

    /**
     * Returning false means canSendRequest parks this request until the SDK reports itself
     * initialized.
     */
    @Override
    public boolean shouldSkip() {
        return false;
    }
}
