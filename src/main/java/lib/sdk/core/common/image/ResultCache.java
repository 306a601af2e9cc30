package lib.sdk.core.common.image;

/**
 * Encoded image bytes kept in memory.
 */
public interface ResultCache extends KeyValueCache<String, byte[]> {
}
