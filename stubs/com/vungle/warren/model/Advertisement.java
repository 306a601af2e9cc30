// Stand-in of Vungle's (6.x) loaded ad model (the Vungle SDK is not served): the placement it was
// loaded for, its id, creative id and video URL.
package com.vungle.warren.model;

public class Advertisement {
    public String placementId;
    private final String id;
    private final String creativeId;
    private final String videoUrl;

    public Advertisement(String placementId, String id, String creativeId, String videoUrl) {
        this.placementId = placementId;
        this.id = id;
        this.creativeId = creativeId;
        this.videoUrl = videoUrl;
    }

    public String getId() { return id; }

    public String getCreativeId() { return creativeId; }
}
