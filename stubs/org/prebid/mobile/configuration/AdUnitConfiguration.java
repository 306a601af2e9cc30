// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.configuration;

import java.util.LinkedHashSet;
import org.prebid.mobile.AdSize;

/** The configuration of a Prebid ad unit: the sizes its bids were asked for. */
public class AdUnitConfiguration {
    private final LinkedHashSet<AdSize> sizes = new LinkedHashSet<>();

    public void addSize(AdSize size) {
        sizes.add(size);
    }

    public LinkedHashSet<AdSize> getSizes() {
        return sizes;
    }
}
