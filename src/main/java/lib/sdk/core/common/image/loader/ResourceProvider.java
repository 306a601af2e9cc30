/*
 * Entry point that creates request builders bound to the held ImageLoader and answers cache
 * queries without starting a load. getCachedStream searches every in-memory result cache and then
 * every disk cache of that loader, returning the first hit. isCached checks only the disk cache of
 * one named directory. Both derive the key from the URL via CacheKeyUtils when no key is given.
 * Both return null or false while no loader is set.
 */
package lib.sdk.core.common.image.loader;

import android.text.TextUtils;

import lib.sdk.core.common.image.DiskCache;
import lib.sdk.core.common.image.Logger2;
import lib.sdk.core.common.image.RequestBuilder;
import lib.sdk.core.common.image.ResultCache;
import lib.sdk.core.common.image.loader.cache.CacheConfig;
import lib.sdk.core.common.image.loader.key.CacheKeyUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

public final class ResourceProvider implements Logger2 {
    /**
     * 相当于一个图片缓存的管理对象
     */
    public volatile ImageLoader diskCache;

    @Override
    public final RequestBuilder newRequest(String url) {
        ImageRequest.ImageRequestBuilder builder = new ImageRequest.ImageRequestBuilder(this.diskCache);
        builder.url = url;
        return builder;
    }

    @Override
    public final InputStream getCachedStream(String url, String resultCacheKey) {
        if (diskCache != null) {
            // A supplied key takes precedence; the URL only matters when the key is empty.
            if (TextUtils.isEmpty(resultCacheKey)) {
                if (TextUtils.isEmpty(url)) {
                    return null;
                } else {
                    /* 由url生成缓存key */
                    resultCacheKey = CacheKeyUtils.generate(url);
                }
            }

            /* 先查结果缓存 */
            Collection<ResultCache> resultValues = this.diskCache.resultCache.values();
            if (resultValues != null) {
                Iterator<ResultCache> iterator = resultValues.iterator();

                while (iterator.hasNext()) {
                    // Values from result caches are cast to byte arrays. HashMap order is
                    // unspecified, so with several directories any matching entry may be returned.
                    byte[] bitmap = (byte[]) iterator.next().get(resultCacheKey);
                    if (bitmap != null) {
                        return new ByteArrayInputStream(bitmap);
                    }
                }
            }

            /* 再查磁盘缓存 */
            Collection<DiskCache> diskValues = this.diskCache.diskCache.values();
            if (diskValues != null) {
                Iterator diskIterator = diskValues.iterator();

                while (diskIterator.hasNext()) {
                    // The stream is passed to the caller unclosed.
                    InputStream bitmap = ((DiskCache) diskIterator.next()).getStream(resultCacheKey);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public final boolean isCached(String url, String resultCacheKey, String diskCacheDir) {
        if (this.diskCache != null) {
            // Unlike getCachedStream, a directory is required and only its disk cache is
            // consulted.
            if (TextUtils.isEmpty(diskCacheDir)) {
                return false;
            } else if (TextUtils.isEmpty(resultCacheKey)) {
                if (TextUtils.isEmpty(url)) {
                    return false;
                } else {
                    resultCacheKey = CacheKeyUtils.generate(url);
                }
            }

            ImageLoader loader = this.diskCache;
            CacheConfig diskCacheConfig = CacheConfig.create(new File(diskCacheDir));
            // getBitmapCache builds and registers a DefaultDiskCache if this path is new, so a
            // lookup can create a cache.
            return loader.getBitmapCache(diskCacheConfig).contains(resultCacheKey);
        } else {
            return false;
        }
    }
}
