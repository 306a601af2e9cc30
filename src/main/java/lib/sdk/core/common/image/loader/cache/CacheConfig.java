/*
 * Holds one cache directory with mutable size limits of 50 MiB (52,428,800 bytes) on disk and 8
 * MiB (8,388,608 bytes) in memory. Instances come only from create, and defaultConfig is a shared
 * static slot that starts null.
 */
package lib.sdk.core.common.image.loader.cache;

import java.io.File;

/**
 * A cache directory with its disk and memory limits.
 */
public final class CacheConfig {
    public static CacheConfig defaultConfig;

    public final File directory;
    public long diskCacheSize = 50L * 1024 * 1024;
    public int memoryCacheSize = 8 * 1024 * 1024;

    private CacheConfig(File directory) {
        this.directory = directory;
    }

    public static CacheConfig create(File directory) {
        return new CacheConfig(directory);
    }
}
