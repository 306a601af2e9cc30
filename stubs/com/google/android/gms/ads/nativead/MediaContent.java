// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoController;

public class MediaContent {
    private final VideoController videoController = new VideoController();
    private final boolean hasVideo;

    public MediaContent() {
        this(false);
    }

    /** Media of an ad whose assets hold a video or not. */
    public MediaContent(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean hasVideoContent() {
        return hasVideo;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
