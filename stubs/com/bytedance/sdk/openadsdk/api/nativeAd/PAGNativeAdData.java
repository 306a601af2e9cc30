// Stand-in of Pangle's native ad fields (the Pangle SDK is not served).
package com.bytedance.sdk.openadsdk.api.nativeAd;

/**
 * Holds a native ad's icon, title, description, button text and media type exactly as passed in.
 */
public class PAGNativeAdData {
    public enum PAGNativeMediaType { PAGNativeMediaTypeImage, PAGNativeMediaTypeVideo }

    private final PAGImageItem icon;
    private final String title, description, buttonText;
    private final PAGNativeMediaType mediaType;

    public PAGNativeAdData(PAGImageItem icon, String title, String description, String buttonText, PAGNativeMediaType mediaType) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.mediaType = mediaType;
    }

    public PAGImageItem getIcon() { return icon; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getButtonText() { return buttonText; }

    public PAGNativeMediaType getMediaType() { return mediaType; }
}
