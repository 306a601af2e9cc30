/*
 * Chooses the request's first real step. When useMemoryCache is set, a bitmap under
 * request.getCacheKey finishes at once as a cached SuccessStep. Otherwise, bytes under the URL
 * digest are sought in getResultCache, then getBitmapCache. A hit goes to a cached DecodeStep and
 * a miss to NetworkStep with that same digest key, which every request for the URL shares.
 */
package lib.sdk.core.common.image.step;

import lib.sdk.core.common.image.loader.ImageRequest;
import lib.sdk.core.common.image.loader.key.CacheKeyUtils;

/**
 * Looks in the bitmap memory cache, then the byte caches in memory and on disk, and queues the
 * step that continues from the first hit, or the download.
 */
public final class InitialStep implements RequestStep {
    @Override
    public String getName() {
        return "initial";
    }

    @Override
    public void execute(ImageRequest request) {
        String key = CacheKeyUtils.generate(request.url);
        if (request.useMemoryCache) {
            Object bitmap = request.engine.getQueueCache(request.cacheDir).get(request.getCacheKey());
            if (bitmap != null) {
                request.addTask(new SuccessStep(bitmap, key, true));
                return;
            }
        }
        byte[] bytes = (byte[]) request.engine.getResultCache(request.cacheDir).get(key);
        if (bytes == null) {
            bytes = (byte[]) request.engine.getBitmapCache(request.cacheDir).get(key);
        }
        request.addTask(bytes != null ? new DecodeStep(bytes, key, true) : new NetworkStep(key));
    }
}
