// Stand-in for the Pangle SDK's template renderer (ad.sdk.core.*, not in the tree): the ads that
// the host allows to be skipped.
package ad.sdk.core.widget.render.check;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SkipEligibility {
    public static final Set<String> eligibleKeys = ConcurrentHashMap.newKeySet();

    public static boolean isEligible(String adKey) {
        return adKey != null && eligibleKeys.contains(adKey);
    }
}
