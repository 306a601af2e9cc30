/*
 * Holds one lazily created instance in a volatile static field, which AnimationGroup fills under
 * double-checked locking.
 */
package ad.core.view.animation;

public final class InstanceHolder {

    public static volatile InstanceHolder instance;
}
