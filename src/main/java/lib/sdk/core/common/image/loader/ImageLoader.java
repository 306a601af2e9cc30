/*
 * Owns the caches and worker threads of the image pipeline. The constructor sets the process-wide
 * CacheConfig.defaultConfig, either from the config or to an "image" folder under the app cache
 * dir. The three cache getters lazily build one cache per directory, keyed by the directory's path
 * string, and use that default when given null. getExecutor lazily takes the config's executor or
 * builds a small pool, which disk caches share. ResourceProvider reads resultCache and diskCache
 * directly to look up stored bytes.
 */
package lib.sdk.core.common.image.loader;

import android.content.Context;

import lib.sdk.core.common.image.Cache;
import lib.sdk.core.common.image.DiskCache;
import lib.sdk.core.common.image.LoadStrategy;
import lib.sdk.core.common.image.LoaderConfig;
import lib.sdk.core.common.image.QueueCache;
import lib.sdk.core.common.image.ResultCache;
import lib.sdk.core.common.image.loader.cache.CacheConfig;
import lib.sdk.core.common.image.loader.cache.disk.DefaultDiskCache;
import lib.sdk.core.common.image.loader.cache.memory.DefaultQueueCache;
import lib.sdk.core.common.image.loader.cache.memory.DefaultResultCache;
import lib.sdk.core.common.image.loader.cache.memory.LruMemoryCache;
import lib.sdk.core.common.image.support.NamedThreadFactory;
import lib.sdk.core.common.image.support.ThreadConfig;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ImageLoader {
    public final LoaderConfig config;

    public ExecutorService executor;

    public LoadStrategy diskCacheFactory;

    public ConcurrentHashMap memoryCache;

    /**
     * In-memory caches built by getQueueCache, keyed by directory.toString().
     */
    public HashMap<String, QueueCache> queueCache;

    /**
     * Result caches built by getResultCache, keyed by directory path. ResourceProvider reads byte
     * arrays from them.
     */
    public HashMap<String, ResultCache> resultCache;

    /**
     * Disk caches built by getBitmapCache, keyed by directory path.
     */
    public HashMap<String, DiskCache> diskCache;

    public NullChecks decoder;

    public Cache cacheFactory;

    public ImageLoader(Context context, LoaderConfig config) {
        memoryCache = new ConcurrentHashMap();
        queueCache = new HashMap<>();
        resultCache = new HashMap<>();
        diskCache = new HashMap<>();
        this.config = config;
        CacheConfig diskCacheConfig = config.getDiskCacheDir();
        if (diskCacheConfig != null) {
            // The default is static, so building a second loader replaces it for every later
            // request that names no cache directory.
            CacheConfig.defaultConfig = diskCacheConfig;
        } else {
            // The fallback location is the app cache dir plus "image".
            CacheConfig imageDirConfig = CacheConfig.create(new File(context.getCacheDir(), "image"));
            CacheConfig.defaultConfig = imageDirConfig;
        }

    }

    public final DiskCache getBitmapCache(CacheConfig directoryInfo) {
        // Null selects the shared default, so a loader must have been constructed before this
        // call.
        CacheConfig dirConfig = directoryInfo == null ? CacheConfig.defaultConfig : directoryInfo;
        // Two CacheConfig objects with the same path share one cache, and the sizes of the first
        // one seen win.
        String dirKey = dirConfig.directory.toString();
        DiskCache cache = this.diskCache.get(dirKey);
        if (cache == null) {
            // The config is notified through onCreateResultCache just before the disk cache is
            // built.
            this.config.onCreateResultCache();
            // Disk caches run on this loader's executor, so this call may create the pool.
            cache = new DefaultDiskCache(dirConfig.directory, dirConfig.diskCacheSize, this.getExecutor());
            this.diskCache.put(dirKey, cache);
        }

        return cache;
    }

    public final QueueCache getQueueCache(CacheConfig directoryInfo) {
        CacheConfig dirConfig = directoryInfo == null ? CacheConfig.defaultConfig : directoryInfo;
        String dirKey = dirConfig.directory.toString();
        QueueCache cache = this.queueCache.get(dirKey);
        if (cache == null) {
            this.config.onCreateQueueCache();
            // The LRU is bounded by the memoryCacheSize of the first config seen for this path.
            int memorySize = dirConfig.memoryCacheSize;
            LruMemoryCache lruCache = new LruMemoryCache(memorySize);
            cache = new DefaultQueueCache(lruCache);
            this.queueCache.put(dirKey, cache);
        }

        return cache;
    }

    public final ResultCache getResultCache(CacheConfig directoryInfo) {
        CacheConfig dirConfig = directoryInfo == null ? CacheConfig.defaultConfig : directoryInfo;
        String dirKey = dirConfig.directory.toString();
        ResultCache cache = this.resultCache.get(dirKey);
        if (cache == null) {
            // The config is notified through onCreateBitmapCache before the result cache is built.
            this.config.onCreateBitmapCache();
            int memorySize = dirConfig.memoryCacheSize;
            DefaultResultCache created = new DefaultResultCache(memorySize);
            cache = created;
            this.resultCache.put(dirKey, created);
        }

        return cache;
    }

    public final ExecutorService getExecutor() {
        if (this.executor == null) {
            ExecutorService executorService = this.config.getExecutorService();

            if (executorService == null) {
                TimeUnit unit = ThreadConfig.SECONDS_UNIT;
                // One core thread, at most two, 30-second keep-alive. With an unbounded
                // LinkedBlockingQueue the pool only adds threads when the queue refuses work, so
                // tasks queue behind one thread.
                executorService = new ThreadPoolExecutor(1, 2, 30, ThreadConfig.SECONDS_UNIT, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory());
                ((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
            }

            this.executor = executorService;
        }

        return this.executor;
    }
}
