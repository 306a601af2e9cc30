/*
 * String-keyed cache contract with contains, get and put. K and V appear in no method signature.
 */
package lib.sdk.core.common.image;

/**
 * 键值缓存
 */
public interface KeyValueCache<K, V> {
    boolean contains(String key);

    Object get(String key);

    boolean put(String key, Object value);
}
