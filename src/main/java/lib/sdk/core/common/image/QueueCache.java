package lib.sdk.core.common.image;

/**
 * Decoded bitmaps kept in memory.
 */
public interface QueueCache extends KeyValueCache<String, Object> {
}
