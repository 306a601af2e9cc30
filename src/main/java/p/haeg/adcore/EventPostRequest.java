/*
 * Sends a POST request whose body comes from the data sink to an event endpoint whose address is
 * read from remote config. The HTTP outcome is turned into a FetchResult for the listener.
 * createRequest reads the address each time it is called, so a config change applies to the next
 * request built. isCacheable reports the request as not cacheable, and getResponseClass names
 * ReportResponse as the parsed response type.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Posts an event report built from the data sink's body; results reach listener as SUCCESS or
 * FAILURE.
 */
public class EventPostRequest extends BaseRequest<ReportResponse> {


    public EventPostRequest(@NonNull AdDataSink data, @Nullable Class<ReportResponse> clazz, @Nullable EventBinder<ReportResponse> binder) {
        super(data, clazz, binder);
    }

    @NonNull
    @Override
    public HttpRequest<ReportResponse> createRequest() {
        // The base value is expected to start with "//", so prefixing "https:" gives a full
        // address. The endpoint name is appended with no separator, so the base must end with a
        // slash.
        String requestUrl = "https:" + RemoteConfig.INSTANCE.getSdkConfigProvider().getString("apiUrl", "//gw.sdkhost.example/api/")
                + RemoteConfig.INSTANCE.getSdkConfigProvider().getString("evEndpoint", "event");

        // The body is built once, when the request object is created, not when it is sent.
        return new HttpRequest<>(HttpMethod.POST,
                requestUrl,
                data.buildBody(),
                new HttpCallback<ReportResponse>() {
                    @Override
                    public void onFailure(String url, int responseCode, @Nullable String responseMsg) {
                        Logger2.log("onFailure For Url: " + url + "\tcode:" + responseCode + ",\n message: " + responseMsg, true);
                        // listener may be unset, in which case the outcome is only logged.
                        if (listener != null) {
                            // Only the FAILURE status is passed on. The response code and message
                            // reach only the log.
                            listener.onResult(FetchResult.FAILURE, null, null);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull String rawResponse, @NonNull String url, @Nullable ReportResponse response) {
                        Logger2.log("On Success For Url: " + url + "\nresponse:" + (response != null ? response.toString() : "null"), true);
                        if (listener != null) {
                            // The parsed response is @Nullable even on success, so the raw text is
                            // passed alongside it.
                            listener.onResult(FetchResult.SUCCESS, rawResponse, response);
                        }
                    }
                }
        );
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
