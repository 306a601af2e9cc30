/*
 * Weighs a bitmap by getByteCount, a byte array by its length and anything else as 1. The budget
 * is at least 1, so a zero or negative maxBytes still builds an LruCache instead of failing.
 */
package lib.sdk.core.common.image.loader.cache.memory;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Least-recently-used memory cache sized in bytes.
 */
public final class LruMemoryCache extends LruCache<String, Object> {
    public LruMemoryCache(int maxBytes) {
        super(Math.max(1, maxBytes));
    }

    @Override
    protected int sizeOf(String key, Object value) {
        if (value instanceof Bitmap) {
            return ((Bitmap) value).getByteCount();
        }
        return value instanceof byte[] ? ((byte[]) value).length : 1;
    }
}
