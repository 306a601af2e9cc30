/*
 * Adapts a shared LruMemoryCache to QueueCache for any non-null value under any non-null key. put
 * reports false for a null key or value and true otherwise. contains is a get, so it also
 * refreshes the entry's recency.
 */
package lib.sdk.core.common.image.loader.cache.memory;

import lib.sdk.core.common.image.QueueCache;

/**
 * Decoded bitmaps by request cache key.
 */
public final class DefaultQueueCache implements QueueCache {
    public final LruMemoryCache cache;

    public DefaultQueueCache(LruMemoryCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean contains(String key) {
        return cache.get(key) != null;
    }

    @Override
    public Object get(String key) {
        return cache.get(key);
    }

    @Override
    public boolean put(String key, Object value) {
        if (key == null || value == null) {
            return false;
        }
        cache.put(key, value);
        return true;
    }
}
