package ad.core.sdk.runtime;

/**
 * Holds the SDK's manager once the host has started it.
 */
public final class AdRuntime {
    /**
     * One shared holder whose manager stays null until the host assigns it.
     */
    public static final AdRuntime instance = new AdRuntime();

    public volatile AdManager manager;
}
