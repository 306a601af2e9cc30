/*
 * Immutable pair of the server's metadata and the request time, as produced by
 * RxServerMetadataObservable.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.mytuner.dataprovider.api.APIResponse;

import java.util.Date;

/**
 * One answer of the metadata server; apiMetadata is null when it had none or could not be asked.
 */
public class RxServerMetadataResult {
    private final APIResponse.RadioMetadata apiMetadata;
    /**
     * The moment the request started, taken before the API call rather than when the answer
     * arrived.
     */
    private final Date requestDate;

    public RxServerMetadataResult(APIResponse.RadioMetadata apiMetadata, Date requestDate) {
        this.apiMetadata = apiMetadata;
        this.requestDate = requestDate;
    }

    public APIResponse.RadioMetadata getApiMetadata() {
        return apiMetadata;
    }

    public Date getRequestDate() {
        return requestDate;
    }
}
