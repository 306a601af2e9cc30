/*
 * Source of one value: the banners' restart time, in milliseconds.
 */
package com.garlano.coreprovider.ads.banners;

public interface BannerDynamicParameters {
    long getRestartTimeMillis();
}
