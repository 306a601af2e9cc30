/*
 * Fetches a remote JSON config over HTTP GET for a given config key and passes the outcome to the
 * request's event binder. The key becomes a path segment in the URL that createRequest builds.
 * Failures map to FAILURE, or to FAILURE_AND_STOP for HTTP 403. A missing binder means results are
 * only logged.
 */
package p.haeg.adcore;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RemoteConfigRequest extends BaseRequest<Object> {

	@NonNull
	public String configKey;

	public RemoteConfigRequest(@NonNull String configKey, @NonNull AdDataSink adDataSink, @Nullable Class<Object> aClass, @Nullable EventBinder<Object> adEventBinder) {
		super(adDataSink, aClass, adEventBinder);
		setConfigKey(configKey);
	}

	/**
	 * A null or empty key is ignored and the previous value is kept, so the constructor leaves
	 * configKey unset when given one.
	 */
	public void setConfigKey(@NonNull String configKey) {
		if (configKey != null && !TextUtils.isEmpty(configKey)) {
			this.configKey = configKey;
		}
	}

	@Nullable
	@Override
	public Class<Object> getResponseClass() {
		return null;
	}

	@NonNull
	@Override
	public HttpRequest<Object> createRequest() {
		return new HttpRequest<>(HttpMethod.GET, "https://config-cdn.example/" + configKey + "/" + "config.json", new HttpCallback<Object>() {
			@Override
			public void onFailure(String url, int code, @Nullable String message) {
				Logger2.debug("onFailure For Url: " + url + "\t" + "code:" + code + "," + "\n message: " + message, true);
				FetchResult eventRegistry = FetchResult.FAILURE;
				// A 403 response is turned into FAILURE_AND_STOP rather than a plain FAILURE, so
				// the binder can stop asking instead of retrying.
				if (code == 403) {
					eventRegistry = FetchResult.FAILURE_AND_STOP;
					Logger2.warn("Warning: Sentinel SDK is Inactive OR Arrived at Impressions Quota");
				}
				if (RemoteConfigRequest.this.getEventBinder() != null) {
					RemoteConfigRequest.this.getEventBinder().onResult(eventRegistry, "\nError Code: " + code + ", message: " + message, null);
				}
			}

			@Override
			public void onSuccess(@NonNull String url, @NonNull String endpoint, @Nullable Object response) {
				Logger2.debug("On Success For Url: " + endpoint + "\nresponse:" + (response != null ? response.toString() : "null"), true);
				if (RemoteConfigRequest.this.getEventBinder() != null) {
					// On success, the binder receives the requested url, not the endpoint that was
					// logged, together with the raw response object.
					RemoteConfigRequest.this.getEventBinder().onResult(FetchResult.SUCCESS, url, response);
				}
			}
		});
	}

	/**
	 * Returns true, so the response is handled as plain content; getResponseClass returns null, so
	 * no class is supplied to map it onto.
	 */
	@Override
	public boolean isPlainResponse() {
		return true;
	}
}
