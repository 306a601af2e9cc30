// Stand-in of Vungle's (6.x) loaded ad model (the Vungle SDK is not served): the placement it was
// loaded for, its id, creative id, video URL and markup.
package com.vungle.warren.model;

public class Advertisement {
    public String placementId;
    private final String id;
    private final String creativeId;
    private final String videoUrl;
    private final String markup;

    public Advertisement(String placementId, String id, String creativeId, String videoUrl, String markup) {
        this.placementId = placementId;
        this.id = id;
        this.creativeId = creativeId;
        this.videoUrl = videoUrl;
        this.markup = markup;
    }

    public String getId() { return id; }

    public String getCreativeId() { return creativeId; }

    public String getMarkup() { return markup; }
}
