// Stand-in for the Pangle SDK's log-event base (sdk.ads.core.*, not in the tree): the switch that
// keeps the log thread from starting.
package sdk.ads.core.log.event.base;

public final class Environment {
    public static volatile boolean disabled;

    public static boolean isDisabled() {
        return disabled;
    }
}
