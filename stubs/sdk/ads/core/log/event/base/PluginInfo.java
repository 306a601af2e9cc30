// Stand-in for the Pangle SDK's log-event base (sdk.ads.core.*, not in the tree): whether the SDK
// runs as a plug-in.
package sdk.ads.core.log.event.base;

public final class PluginInfo {
    private final boolean plugin;

    public PluginInfo(boolean plugin) {
        this.plugin = plugin;
    }

    public boolean isPlugin() {
        return plugin;
    }
}
