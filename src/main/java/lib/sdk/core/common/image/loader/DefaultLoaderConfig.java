/*
 * LoaderConfig whose values are copied once from a Builder's public fields; all of its lifecycle
 * hooks do nothing. A field left null in the Builder comes back null from its getter, and
 * ImageLoader then uses its defaults. A null cache config selects the "image" directory under the
 * app cache dir. A null executor makes ImageLoader build its own thread pool.
 */
package lib.sdk.core.common.image.loader;

import lib.sdk.core.common.image.LoadStrategy;
import lib.sdk.core.common.image.LoaderConfig;
import lib.sdk.core.common.image.loader.cache.CacheConfig;

import java.util.concurrent.ExecutorService;

/**
 * 全局加载器的配置
 */
public final class DefaultLoaderConfig implements LoaderConfig {


    public ExecutorService executorService;

    public LoadStrategy strategy;

    public CacheConfig diskCacheDir;

    /**
     * The references are copied at construction, so reassigning Builder fields later does not
     * change this config.
     */
    public DefaultLoaderConfig(DefaultLoaderConfig.Builder builder) {
        this.executorService = builder.executorService;
        this.strategy = builder.strategy;
        this.diskCacheDir = builder.diskCacheDir;

    }

    @Override
    public final void onCreateResultCache() {

    }

    @Override
    public final void onReleaseCache() {

    }

    @Override
    public final CacheConfig getDiskCacheDir() {
        return this.diskCacheDir;
    }

    @Override
    public final void onCreateQueueCache() {

    }

    @Override
    public final void onReleaseQueueCache() {

    }

    @Override
    public final LoadStrategy getStrategy() {
        return this.strategy;
    }

    @Override
    public final void onCreateBitmapCache() {

    }

    @Override
    public final ExecutorService getExecutorService() {
        return this.executorService;
    }

    /**
     * default加载器的默认配置
     */
    public static final class Builder {

        /**
         * Builder has no build method. Callers set these fields directly and pass the Builder to
         * the DefaultLoaderConfig constructor.
         */
        public ExecutorService executorService;

        public LoadStrategy strategy;

        public CacheConfig diskCacheDir;

    }
}
