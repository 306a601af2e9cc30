/*
 * Owns its own LruMemoryCache of maxBytes and keeps only byte arrays, so each entry weighs its
 * length. put returns false for a null key or for any value that is not a byte array, including
 * null. contains counts as an access and refreshes recency.
 */
package lib.sdk.core.common.image.loader.cache.memory;

import lib.sdk.core.common.image.ResultCache;

/**
 * Encoded image bytes by URL key.
 */
public final class DefaultResultCache implements ResultCache {
    public final LruMemoryCache cache;

    public DefaultResultCache(int maxBytes) {
        this.cache = new LruMemoryCache(maxBytes);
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
        if (key == null || !(value instanceof byte[])) {
            return false;
        }
        cache.put(key, value);
        return true;
    }
}
