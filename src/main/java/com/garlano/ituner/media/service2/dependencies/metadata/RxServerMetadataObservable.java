/*
 * Builds cold RxJava observables that call the metadata API for one station on the io scheduler
 * and wrap the answer with the moment it was asked. The class only has static members and a
 * private constructor.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId;
import com.garlano.mytuner.dataprovider.api.MetadataAPI;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class RxServerMetadataObservable {

    private RxServerMetadataObservable() {}

    /**
     * One request per subscription for what the station plays now; the time asked is rounded down
     * to refreshTime seconds, so requests within one refresh period share the cached answer.
     */
    public static Observable<RxServerMetadataResult> getObservable(long refreshTime, String stationId, String appName, String apiKey) {
        return Observable.fromCallable(() -> {
            Date now = new Date();
            // Whole seconds are rounded down to a multiple of refreshTime. For example, with
            // refreshTime 30, now = 125 s gives 4 × 30 = 120. refreshTime must be positive: zero
            // throws ArithmeticException inside the callable, and the observable delivers it as
            // onError.
            long time = now.getTime() / 1000 / refreshTime * refreshTime;
            MediaServiceMediaId id = MediaServiceMediaId.fromMediaId(stationId);
            // Any id that is not a RadioId, including one that fromMediaId cannot parse, is sent
            // as radio 0.
            long radioId = id instanceof MediaServiceMediaId.RadioId ? ((MediaServiceMediaId.RadioId) id).getRadioId() : 0;
            // The stored date is the unrounded now, not the rounded time sent to the API.
            return new RxServerMetadataResult(MetadataAPI.getMetadataForRadio(appName, radioId, time, apiKey), now);
        }).subscribeOn(Schedulers.io());
    }
}
