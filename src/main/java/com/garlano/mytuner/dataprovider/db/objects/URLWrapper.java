/*
 * Immutable holder of one stream URL, which may be null; getSingleURL returns it unchanged.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.Nullable;

/**
 * One stream URL still to be resolved by the stream selector.
 */
public class URLWrapper {
    @Nullable
    private final String mUrl;

    public URLWrapper(@Nullable String url) {
        this.mUrl = url;
    }

    @Nullable
    public String getSingleURL() {
        return mUrl;
    }
}
