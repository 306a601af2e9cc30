/*
 * Turns ICY title updates from the player into a stream of MetadataResponse values enriched by a
 * song lookup. A player listener pushes titles into an emitter. getObservable drops empty and
 * repeated titles, then for each new title runs AppleSongsAPI.getSongInfo on an io thread. It maps
 * the lookup result, or its failure, into one response stamped with the time the title arrived.
 * Disposing the subscription detaches the listener from the player.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.ituner.media.player.LocalRemotePlayer;
import com.garlano.ituner.media.player.listeners.MetadataListener;
import com.garlano.ituner.utils.Utils;
import com.garlano.mytuner.dataprovider.api.apple.AppleSongMetadata;
import com.garlano.mytuner.dataprovider.api.apple.AppleSongsAPI;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class RxIcyMetadataObservable {

    private static final String TAG = "RxIcyMetadataObservable";

    private RxIcyMetadataObservable() {}

    private static Single<AppleSongMetadata> getAppleMetadataFromApi(final String streamUrl, final String streamTitle) {
        // A null lookup result is replaced by AppleSongMetadata.EMPTY, so the Single emits a value
        // instead of failing on null.
        return Single.fromCallable(() -> {
            final AppleSongMetadata result = AppleSongsAPI.getSongInfo(streamTitle, streamUrl);
            return result != null ? result : AppleSongMetadata.EMPTY;
        });
    }

    public static Observable<MetadataResponse> getObservable(final LocalRemotePlayer player, final String stationId) {
        final Scheduler mainScheduler = AndroidSchedulers.mainThread();
        final Scheduler bgScheduler = Schedulers.io();

        // The listener is registered on the main thread, while filtering, the lookup and the
        // mapping run on io threads.
        return observeIcyMetadata(player)
                .subscribeOn(mainScheduler)
                .observeOn(bgScheduler)
                .filter(metadata -> {
                    boolean onlyLatestMSet = metadata != null && !metadata.isEmpty();
                    return onlyLatestMSet;
                })
                .distinctUntilChanged()
                .flatMap(metadata -> {
                    Date currentTime = Utils.getCurrentDate();

                    Single<AppleSongMetadata> appleMetadataSingle = getAppleMetadataFromApi(stationId, metadata);
                    // A failed lookup becomes an empty ICY_ERROR response, so one bad request does
                    // not end the whole title stream.
                    Single<MetadataResponse> metadataSingle = appleMetadataSingle.map(
                            appleSongMetadata -> {
                                return parseAppleMetadata(appleSongMetadata, metadata, stationId, currentTime, "ICY_PARSE_APPLE");
                            }).
                            onErrorReturnItem(
                                    MetadataResponse.emptyResponse(stationId, currentTime, "ICY_ERROR")
                            );
                    return metadataSingle.toObservable();
                });
    }

    private static Observable<String> observeIcyMetadata(final LocalRemotePlayer player) {
        // The emitter never completes on its own, so titles keep flowing until the subscriber
        // disposes.
        return Observable.<String>create(emitter -> player.setMetadataListener(new PlayerMetadataListener(emitter)))
                // Stop listening once the subscriber disposes.
                .doOnDispose(() -> player.setMetadataListener(null));
    }

    private static MetadataResponse parseAppleMetadata(AppleSongMetadata appleSongMetadata, String metadata,
                                                       String stationId, Date requestDate, String source) {
        return new MetadataResponse(
                appleSongMetadata.getArtist(),
                appleSongMetadata.getTrackName(),
                appleSongMetadata.getArtworkUrl(),
                metadata,
                appleSongMetadata.getTrackId(),
                appleSongMetadata.getPreviewUrl(),
                stationId,
                requestDate,
                source
        );
    }

    public static class PlayerMetadataListener implements MetadataListener {
        private ObservableEmitter<String> emitter;

        public PlayerMetadataListener(ObservableEmitter<String> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onMetadataUpdate(String metadata) {
            // Updates that arrive after disposal are dropped instead of being pushed into a
            // disposed emitter.
            if (!emitter.isDisposed()) {
                emitter.onNext(metadata);
            }
        }
    }

}
