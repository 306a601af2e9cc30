/*
 * Empty marker type that ImageRequest implements.
 */
package lib.sdk.core.common.image;

public interface Request {

}
