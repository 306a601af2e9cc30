// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile;

/** A banner size in dp. */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
