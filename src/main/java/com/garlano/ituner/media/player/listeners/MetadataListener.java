package com.garlano.ituner.media.player.listeners;

public interface MetadataListener {
    void onMetadataUpdate(String metadata);
}
