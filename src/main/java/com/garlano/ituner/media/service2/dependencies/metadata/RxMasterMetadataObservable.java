/*
 * Builds one metadata stream for a station by polling the server first and then falling back to
 * the player's ICY titles. The server part resubscribes 15 seconds after each completion. It stops
 * as soon as the API reports that no metadata is available, and it retries errors after a delay.
 * Only after the server part completes does concat subscribe to the ICY stream. Any error that
 * gets through ends the stream with a single empty MASTER_ERROR response.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.ituner.media.player.LocalRemotePlayer;
import com.garlano.ituner.utils.Utils;
import com.garlano.mytuner.dataprovider.api.APIResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

public class RxMasterMetadataObservable {

    private static final int SERVER_FAILED_RETRIES = 2;
    private static final long SERVER_METADATA_REPEAT_SECONDS = 15;

    /**
     * Order matters: repeatWhen sits before takeWhile, so a no-metadata reply ends the polling
     * loop with completion and concat can move on to ICY; distinctUntilChanged drops identical
     * successive responses, relying on MetadataResponse equality.
     */
    public static Observable<MetadataResponse> observeMetadata(final LocalRemotePlayer player, final long refreshTime,
                                                               final String stationId, final String appName,
                                                               final String apiKey) {
        // Remote metadata.
        final Observable<MetadataResponse> remoteMetadata =
                RxServerMetadataObservable.getObservable(refreshTime, stationId, appName, apiKey)
                        // Do not send requests if not needed.
                        .repeatWhen(completed -> delayRepeatSignal(completed))
                        .takeWhile(result -> hasMetadata(result))
                        .map(result -> toMetadataResponse(stationId, result))

                        .distinctUntilChanged()
                        .retryWhen(errors -> retryWithDelay(errors))
                ;

        // Local ICY process metadata.
        final Observable<MetadataResponse> icyMetadata =
                RxIcyMetadataObservable.getObservable(player, stationId);

        // The date on the MASTER_ERROR item is taken once, when observeMetadata runs, not when the
        // error happens.
        final Observable<MetadataResponse> fullServiceObservable = Observable.concat(
                remoteMetadata,
                icyMetadata)
                .onErrorReturnItem(MetadataResponse.emptyResponse(stationId, Utils.getCurrentDate(), "MASTER_ERROR"))
                ;
        return fullServiceObservable;
    }

    /**
     * Turns each completion signal into a resubscription signal delayed by 15 seconds.
     */
    private static ObservableSource delayRepeatSignal(Observable completed) throws Exception {
        return completed.delay(SERVER_METADATA_REPEAT_SECONDS, TimeUnit.SECONDS);
    }

    private static boolean hasMetadata(RxServerMetadataResult it) throws Exception {
        // A null API payload counts as having metadata, so polling continues and parseApiMetadata
        // emits an empty MASTER_API_NULL response.
        return it.getApiMetadata() == null || !it.getApiMetadata().getNoMetadataAvailable();
    }

    private static MetadataResponse toMetadataResponse(String stationId, RxServerMetadataResult result) throws Exception {
        return parseApiMetadata(result, stationId);
    }

    /**
     * Function that will retry when an error occurs calling the backend API.
     */
    private static ObservableSource retryWithDelay(Observable errors) throws Exception {
        // We retry until we get data from server (Max 2 times)
        return retryAttemptsWithDelay(errors,
                SERVER_METADATA_REPEAT_SECONDS,
                SERVER_FAILED_RETRIES);
    }

    private static MetadataResponse parseApiMetadata(RxServerMetadataResult info, String stationId) {
        // If the result is null, we return the value with MASTER error
        final APIResponse.RadioMetadata apiResult = info.getApiMetadata();
        if (apiResult == null) {
            return MetadataResponse.emptyResponse(stationId, info.getRequestDate(), "MASTER_API_NULL");
        }

        return new MetadataResponse(
                apiResult.getArtistName(),
                apiResult.getTrackName(),
                apiResult.getArtworkUrlLarge(),
                apiResult.getMetadata(),
                apiResult.getItunesSongId(),
                apiResult.getPreviewUrl(),
                stationId,
                info.getRequestDate(),
                "MASTER_API_PARSE"
        );
    }

    private static Observable<?> retryAttemptsWithDelay(
            final Observable<?> object,
            final long delay,
            final int count) {
        if (count < 0) {
            throw new IllegalArgumentException("count >= 0 required but it was " + count);
        }

        // Each error is paired with an index. A count of 2 gives range(0, 2), so the first two
        // errors each become a 15-second timer that resubscribes. Once the indexes run out, the
        // handler completes, which completes the server part instead of retrying again. A count of
        // 0 gives no retries.
        Observable<Integer> range = count == 0 ? Observable.empty() : count == 1 ?
                Observable.just(0) :
                Observable.range(0, count)
                        ;
        return Observable.zip(object, range, (o, integer) -> keepCount(o, integer))
                .flatMap (retry -> Observable.timer(delay, TimeUnit.SECONDS)
                );
    }

    /**
     * Zip combiner that discards the error and keeps only the retry index.
     */
    private static Integer keepCount(Object o, Integer integer) throws Exception {
        return integer;
    }
}
