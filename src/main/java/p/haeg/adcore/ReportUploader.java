/*
 * Uploads a report as an HTTP POST and passes the outcome to the listener it was built with. The
 * body comes from the shared data sink, with three flags choosing which sections go in. The URL is
 * read from remote config on every call to createRequest. When the server answers 413, a separate
 * debug event is built from the same sink's identifying fields and sent on its own before the
 * listener hears of the failure.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReportUploader extends BaseRequest<ReportResponse> {

	/**
	 * These three flags are passed straight to data.toRequestBody in createRequest and decide
	 * which sections that sink writes into the POST body.
	 */
	public final boolean includeAdInfo;
	public final boolean includeDeviceInfo;
	public final boolean includeSessionInfo;

	public ReportUploader(final boolean includeAdInfo, final boolean includeDeviceInfo, final boolean includeSessionInfo, @NonNull AdDataSink sink, @Nullable final Class<ReportResponse> expectedResponseType, @Nullable final EventBinder<ReportResponse> callback) {
		super(sink, expectedResponseType, callback);

		this.includeAdInfo = includeAdInfo;
		this.includeDeviceInfo = includeDeviceInfo;
		this.includeSessionInfo = includeSessionInfo;
	}

	@Nullable
	@Override
	public Class<ReportResponse> getResponseClass() {
		return ReportResponse.class;
	}

	@Override
	public boolean isCacheable() {
		// Returns false, so the base request handling sees each report upload as non-cacheable.
		return false;
	}

	public final void sendEntityTooLargeEvent() {

		// The event is built only when the reporter's rate gate allows DEBUG level; otherwise a
		// 413 leaves no trace beyond the log line.
		if (AdEventReporter2.isRateAllowed(LogLevel.DEBUG)) {
			final AdDataSink tooLarge = new AdDataSink("", null);
			tooLarge.setMessageTitle("entity_too_large");
			tooLarge.setMessageDesc("entity_too_large");
			tooLarge.setLogLevel(LogLevel.DEBUG);
			tooLarge.setSdk(data.sdk);
			// Copies identifying fields from the failed report's sink, so the event can be matched
			// to the upload that was rejected.
			AdDataSink second = data;
			if (second != null) {
				tooLarge.setSdk(second.sdk);
				tooLarge.setAdFormat(data.getAdFormat());
				tooLarge.setMediationSdk(data.getMediationSdk());
				tooLarge.setAdUnitId(data.getAdUnitId());
				tooLarge.setSdkVersion(data.getSdkVersion());
				tooLarge.setPublisherInfo(data.getPublisherInfo());
			}

			// onResult has an empty body, so the outcome of this secondary post is ignored.
			EventPostRequest tooLargeRequest = new EventPostRequest(tooLarge, ReportResponse.class, ReportUploader::onResult);

			AdRequestManager.getInstance().sendAsync(tooLargeRequest);
		}
	}

	public static void onResult(final FetchResult result, final String s, final ReportResponse reportResponse) {

	}

	@NonNull
	@Override
	public HttpRequest<ReportResponse> createRequest() {
		// The URL is "https:" plus apiUrl plus reportEndpoint; the apiUrl default starts with
		// "//", so any configured value must keep that protocol-relative shape.
		return new HttpRequest<>(HttpMethod.POST,
				"https:" + RemoteConfig.INSTANCE.getSdkConfigProvider().getString("apiUrl", "//gw.reports.example/api/") + RemoteConfig.INSTANCE.getSdkConfigProvider().getString("reportEndpoint", "report"),
				data.toRequestBody(includeAdInfo, includeDeviceInfo, includeSessionInfo),
				new HttpCallback<ReportResponse>() {
					@Override
					public void onFailure(String url, int code, @Nullable String responseMessage) {
						Logger2.log("onFailure For Url: " + url + "\tcode:" + code + ",\n message: " + responseMessage, true);
						// 413: the report payload was rejected as too large
						if (code == 413) {
							sendEntityTooLargeEvent();
						}
						// On failure the listener gets null for both id and response, so its
						// callers must accept nulls.
						if (listener != null) {
							listener.onResult(FetchResult.FAILURE, null, null);
						}
					}

					@Override
					public void onSuccess(@NonNull final String id, @NonNull final String url, @Nullable ReportResponse reportResponse) {
						Logger2.log("On Success For Url: " + url + "\nresponse:" + (reportResponse != null ? reportResponse.toString() : "null"), true);
						if (listener != null) {
							listener.onResult(FetchResult.SUCCESS, id, reportResponse);
						}
					}
				}
		);
	}
}
