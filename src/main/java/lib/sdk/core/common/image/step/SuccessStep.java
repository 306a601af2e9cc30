/*
 * Wraps the result in a Response with code 200, even when a cache served it, and hands it to
 * callbackWrapper.onSuccess. data is a Bitmap after decoding, or the raw byte array when decoding
 * was skipped. cached says whether a cache supplied it.
 */
package lib.sdk.core.common.image.step;

import lib.sdk.core.common.image.loader.ImageRequest;
import lib.sdk.core.common.image.loader.Response;

/**
 * Hands the loaded data to the request's callback.
 */
public final class SuccessStep implements RequestStep {
    public final Object data;
    public final String key;
    public final boolean cached;

    public SuccessStep(Object data, String key, boolean cached) {
        this.data = data;
        this.key = key;
        this.cached = cached;
    }

    @Override
    public String getName() {
        return "success";
    }

    @Override
    public void execute(ImageRequest request) {
        Response<Object> response = new Response<>();
        response.code = 200;
        response.data = data;
        response.key = key;
        response.cached = cached;
        request.callbackWrapper.onSuccess(response);
    }
}
