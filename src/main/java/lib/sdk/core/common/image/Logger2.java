/*
 * The image loader's interface: it builds a RequestBuilder for a URL, and checks or streams cached
 * results keyed by URL and result cache key.
 */
package lib.sdk.core.common.image;

import java.io.InputStream;

/**
 * The image loader's entry: new requests and lookups of what is cached.
 */
public interface Logger2 {
    RequestBuilder newRequest(String url);

    InputStream getCachedStream(String url, String resultCacheKey);

    boolean isCached(String url, String resultCacheKey, String diskCacheDir);
}
