/*
 * Describes a POST request that sends the inherited data's body to a stats URL built from remote
 * config. The response is parsed as ReportResponse and the result is passed to the inherited
 * listener field when one is set. It is never cached.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StatsRequest extends BaseRequest<ReportResponse> {

    public StatsRequest(@NonNull AdDataSink feature,
                 @Nullable Class<ReportResponse> responseClass,
                 @Nullable EventBinder<ReportResponse> listener) {
        super(feature, responseClass, listener);
    }

    @Override
    @NonNull
    public HttpRequest<ReportResponse> createRequest() {
        // Joined with no separators: "https:" + apiUrl + statsEndpoint. A configured apiUrl must
        // start with // and end with /, or the URL comes out malformed.
        String url = "https:" +
                RemoteConfig.INSTANCE.getSdkConfigProvider().getString(
                        "apiUrl",
                        "//gw.sdkvendor.example/api/") +
                RemoteConfig.INSTANCE.getSdkConfigProvider().getString(
                        "statsEndpoint",
                        "stats");
        // The body is built once, when the request is created, so data changed afterwards is not
        // sent.
        return new HttpRequest<>(HttpMethod.POST,
                url,
                data.buildBody(),
                new HttpCallback<ReportResponse>() {
                    @Override
                    public void onFailure(String id, int code, @Nullable String message) {
                        Logger2.log("onFailure For Url: " + id +
                                "\tcode:" + code + ",\n message: " +
                                message, true);
                        if (listener != null) {
                            listener.onResult(FetchResult.FAILURE, null, null);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull String id, @NonNull String body, @Nullable ReportResponse reportResponse) {
                        Logger2.log("On Success For Url: " + body +
                                "\nresponse:" + (reportResponse != null ? reportResponse.toString() : "null"), true);
                        if (listener != null) {
                            listener.onResult(FetchResult.SUCCESS, id, reportResponse);
                        }
                    }
                });
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    @Nullable
    public Class<ReportResponse> getResponseClass() {
        return ReportResponse.class;
    }
}
