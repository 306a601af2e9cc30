// Stand-in for the Pangle SDK's log-event base (sdk.ads.core.*, not in the tree): the process flag
// and the log settings that the host sets when the SDK starts.
package sdk.ads.core.log.event.base;

import com.bytedance.sdk.openadsdk.d.p.k;

public final class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    public volatile boolean multiProcess;
    public volatile k config;

    public static AppManager getInstance() {
        return INSTANCE;
    }
}
