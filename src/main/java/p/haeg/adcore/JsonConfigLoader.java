/*
 * Fetches the SDK's remote configuration. createRequest builds a GET request whose URL is
 * assembled from remote config values with built-in defaults. Its callback hands success or
 * failure to the event binder when one is set, and failed requests are marked for retry.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class JsonConfigLoader extends BaseRequest<Object> {
    public JsonConfigLoader(@NonNull AdDataSink sink, @Nullable Class<Object> respClass, @Nullable EventBinder<Object> eventBinder) {
        super(sink, respClass, eventBinder);
    }

    @Nullable
    @Override
    public Class<Object> getResponseClass() {
        return null;
    }

    @NonNull
    @Override
    public HttpRequest<Object> createRequest() {
        RemoteConfig config = RemoteConfig.INSTANCE;

        // Only "https:" is prepended, so apiUrl must start with "//". The endpoint follows apiUrl
        // with no separator, so apiUrl must end with "/"; "/android" is then appended after the
        // endpoint.
        String REQUEST_URL = "https:"
                + config.getSdkConfigProvider().getString("apiUrl", "//config.example/api/")
                + config.getSdkConfigProvider().getString("sdkConfigEndpoint", "sdk_config")
                + "/android";

        return new HttpRequest<>(
                HttpMethod.GET,
                REQUEST_URL,
                new HttpCallback<Object>() {
                    @Override
                    public void onFailure(String url, int code, @Nullable String message) {
                        Logger2.debug("onFailure For Url: " + url + "\tcode:" + code + ",\n message: " + message, true);
                        // The binder may be null, so each callback checks it. A failure passes the
                        // code and message as the result text, with no payload.
                        if (JsonConfigLoader.this.getEventBinder() != null) {
                            JsonConfigLoader.this.getEventBinder().onResult(FetchResult.FAILURE, "\nError Code: " + code + ", message: " + message, null);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull String resultName, @NonNull String url, @Nullable Object response) {
                        Logger2.debug("On Success For Url: " + url + "\nresponse:" + (response != null ? response.toString() : "null"), true);
                        if (JsonConfigLoader.this.getEventBinder() != null) {
                            JsonConfigLoader.this.getEventBinder().onResult(FetchResult.SUCCESS, resultName, response);
                        }
                    }
                }
        );
    }

    @Override
    public boolean shouldRetry() {
        return true;
    }
}
