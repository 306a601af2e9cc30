// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile;

import java.util.ArrayList;
import java.util.List;

/** A Prebid native ad: the assets its winning bid gave. */
public class PrebidNativeAd {
    private final String title;
    private final String description;
    private final String sponsoredBy;
    private final String callToAction;
    private final String iconUrl;
    private final String imageUrl;
    private final List<NativeImage> images = new ArrayList<>();

    public PrebidNativeAd(String title, String description, String sponsoredBy, String callToAction, String iconUrl, String imageUrl) {
        this.title = title;
        this.description = description;
        this.sponsoredBy = sponsoredBy;
        this.callToAction = callToAction;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        if (imageUrl != null) images.add(new NativeImage(imageUrl));
    }

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getSponsoredBy() { return sponsoredBy; }
    public String getCallToAction() { return callToAction; }
    public String getIconUrl() { return iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public List<NativeImage> getImages() { return images; }

    /** One image asset. */
    public static class NativeImage {
        private final String url;

        public NativeImage(String url) { this.url = url; }

        public String getUrl() { return url; }
    }
}
