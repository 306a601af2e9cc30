/*
 * Empty class used as the type of DataHolder's meta field.
 */
package lib.sdk.core.common.image.result;

public final class Placeholder {
}
