/*
 * Declares an empty marker interface that has no methods to implement.
 */
package video.cache.storage;

public interface Cleanable {

}
