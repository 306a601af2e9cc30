/*
 * Describes a cacheable GET request for a fixed remote script. Results are forwarded to the
 * optional event binder. No response class is given, so the success payload arrives as an untyped
 * Object that may be null.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SdkScriptRequest extends BaseRequest<Object> {

    public SdkScriptRequest(@Nullable AdDataSink feature,
                            @Nullable Class<Object> tClass,
                            @Nullable EventBinder<Object> eventBinder) {
        super(feature, tClass, eventBinder);
    }

    @NonNull
    @Override
    public HttpRequest<Object> createRequest() {
        return new HttpRequest<>(HttpMethod.GET,
                "https://rumcdn.sdkvendor.example/sdk/v1/sdk.min.js",
                new HttpCallback<Object>() {
                    @Override
                    public void onFailure(String id, int code, @Nullable String message) {
                        Logger2.log("onFailure For Url: " + id + "\tcode:" + code + ",\n message: " + message, true);
                        if (SdkScriptRequest.this.getEventBinder() != null) {
                            SdkScriptRequest.this.getEventBinder().onResult(FetchResult.FAILURE, "\nError Code: " + code + ", message: " + message, null);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull String id, @NonNull String body, @Nullable Object object) {
                        Logger2.log("On Success For Url: " + body + "\nresponse:" + (object != null ? object.toString() : "null"), true);
                        if (SdkScriptRequest.this.getEventBinder() != null) {
                            SdkScriptRequest.this.getEventBinder().onResult(FetchResult.SUCCESS, id, object);
                        }
                    }
                });
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Nullable
    @Override
    public Class<Object> getResponseClass() {
        return null;
    }
}
