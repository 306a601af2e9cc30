/*
 * Cache backed by a WeakHashMap. An entry disappears once its String key is no longer strongly
 * referenced.
 */
package lib.sdk.core.common.image.support;

import lib.sdk.core.common.image.Cache;

import java.util.WeakHashMap;

/**
 * 基于WeakHashMap的缓存
 */
public final class WeakMapCache implements Cache {
    public WeakHashMap<String, String> cache = new WeakHashMap<>();
}
