package lib.sdk.core.common.image;

/**
 * How a loader picks its caches; the default config leaves it unset.
 */
public interface LoadStrategy {
}
