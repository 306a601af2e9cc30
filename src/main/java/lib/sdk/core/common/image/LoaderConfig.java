/*
 * Settings that ImageLoader reads: the disk cache location, the executor and the load strategy. It
 * also has hooks that ImageLoader calls just before it builds each kind of per-directory cache.
 */
package lib.sdk.core.common.image;

import lib.sdk.core.common.image.loader.cache.CacheConfig;

import java.util.concurrent.ExecutorService;

public interface LoaderConfig {
    void onCreateResultCache();

    void onReleaseCache();

    CacheConfig getDiskCacheDir();

    void onCreateQueueCache();

    void onReleaseQueueCache();

    LoadStrategy getStrategy();

    void onCreateBitmapCache();

    ExecutorService getExecutorService();
}
