/*
 * Builds the init call as a POST whose URL is "https:" followed by the apiUrl and initEndpoint
 * values from the remote SDK config, each with a fallback default, and whose body comes from
 * data.buildBody(). Success passes the request id and parsed response to the listener, and failure
 * logs the URL, status code and message first.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Posts the init request and passes the outcome to the listener; the response is never cached.
 */
public class InitRequest extends BaseRequest<ReportResponse> {

    public InitRequest(@NonNull AdDataSink adDataSink, @Nullable Class<ReportResponse> responseClazz, @Nullable EventBinder<ReportResponse> cachedResponseReceiver) {
        super(adDataSink, responseClazz, cachedResponseReceiver);
    }

    @NonNull
    @Override
    public HttpRequest<ReportResponse> createRequest() {
        // The strings are joined directly, so apiUrl must begin with "//" and end with "/" for the
        // address to be valid.
        return new HttpRequest<ReportResponse>(HttpMethod.POST,
                "https:" + RemoteConfig.INSTANCE.getSdkConfigProvider().getString("apiUrl", "//gw.sdk-gateway.example/api/")
                        + RemoteConfig.INSTANCE.getSdkConfigProvider().getString("initEndpoint", "init"),
                data.buildBody(),
                new HttpCallback<ReportResponse>() {
                    @Override
                    public void onFailure(String url, int statusCode, @Nullable String message) {
                        throwDebugMessage("onFailure For Url: " +
                                url + "\tcode:" + statusCode + ",\n message: " + message, true);
                        if (listener != null) {
                            // On a failure the listener gets no request id and no response.
                            listener.onResult(FetchResult.FAILURE, null, null);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull String requestId, @NonNull String url, @Nullable ReportResponse response) {
                        // A null response is logged as "null" and is still reported as SUCCESS.
                        throwDebugMessage("On Success For Url: " + url + "\nresponse:" + (response != null ? response.toString() : "null"), true);
                        if (listener != null) {
                            listener.onResult(FetchResult.SUCCESS, requestId, response);
                        }
                    }
                });
    }

    @Nullable
    @Override
    public Class<ReportResponse> getResponseClass() {
        // Always ReportResponse, whatever class was passed to the constructor.
        return ReportResponse.class;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
