/*
 * Turns downloaded or cached bytes into the request's next step: a SuccessStep carrying the
 * bitmap, or an ErrorStep with code 1002 when decoding yields null. It decodes twice, first only
 * the bounds to pick a sample size, then the pixels. When useMemoryCache is set, the bitmap is
 * stored in the request's QueueCache under getCacheKey.
 */
package lib.sdk.core.common.image.step;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import lib.sdk.core.common.image.loader.ImageRequest;

/**
 * Decodes the bytes to a bitmap (type 3, RAW, keeps the bytes), scaled down by powers of two to the
 * requested size, and keeps the bitmap in the memory cache.
 */
public final class DecodeStep implements RequestStep {
    public final byte[] bytes;
    public final String key;
    public final boolean cached;

    public DecodeStep(byte[] bytes, String key, boolean cached) {
        this.bytes = bytes;
        this.key = key;
        this.cached = cached;
    }

    @Override
    public String getName() {
        return "decode";
    }

    @Override
    public void execute(ImageRequest request) {
        if (request.priority == 3) {
            request.addTask(new SuccessStep(bytes, key, cached));
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = 1;
        // Doubles the sample size while half the current scaled size still covers the request. For
        // 4000x3000 asked at 500x400, it goes 1, 2, 4 and stops because 3000/8 is below 400, so
        // the decode is 1000x750. A zero or negative width or height keeps full size.
        while (request.width > 0 && request.height > 0
                && options.outWidth / (options.inSampleSize * 2) >= request.width
                && options.outHeight / (options.inSampleSize * 2) >= request.height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        if (request.config != null) {
            options.inPreferredConfig = request.config;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            request.addTask(new ErrorStep(1002, "decode failed", null));
            return;
        }
        if (request.useMemoryCache) {
            request.engine.getQueueCache(request.cacheDir).put(request.getCacheKey(), bitmap);
        }
        request.addTask(new SuccessStep(bitmap, key, cached));
    }
}
