/*
 * A KeyValueCache from string keys to bytes that can also stream one key's content.
 */
package lib.sdk.core.common.image;

import java.io.InputStream;

/**
 * Encoded image bytes kept in files, one per key.
 */
public interface DiskCache extends KeyValueCache<String, byte[]> {
    InputStream getStream(String key);
}
