/*
 * Two guards that throw NullPointerException with a fixed message when given null and return
 * quietly otherwise. They differ only in their message.
 */
package lib.sdk.core.common.image.loader;

public final class NullChecks {
    public static void checkNotNullFromComponent(Object nullableObject) {
        if (nullableObject == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
    }

    public static void checkNotNullFromProvides(Object nullableObject) {
        if (nullableObject == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
    }

}
