/*
 * An immutable record of one now-playing answer, built either from the server or from stream
 * titles. The fields are public and final and are set only in the constructor. emptyResponse gives
 * a record with no song details for a station. equals and hashCode compare only the song identity,
 * so observers can drop repeated answers for the same song.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import java.util.Date;
import java.util.Objects;

/**
 * What a station plays now, as found by the metadata server or from the stream's ICY title; source
 * tells which. Equal responses are the same song, whenever they were asked.
 */
public class MetadataResponse {
    public final String artist;
    public final String trackName;
    public final String artworkUrl;
    public final String metadata;
    /**
     * 0 when the response has no track, as emptyResponse sets it.
     */
    public final long trackId;
    public final String previewUrl;
    public final String stationId;
    public final Date requestDate;
    public final String source;

    public MetadataResponse(String artist, String trackName, String artworkUrl, String metadata, long trackId,
                            String previewUrl, String stationId, Date requestDate, String source) {
        this.artist = artist;
        this.trackName = trackName;
        this.artworkUrl = artworkUrl;
        this.metadata = metadata;
        this.trackId = trackId;
        this.previewUrl = previewUrl;
        this.stationId = stationId;
        this.requestDate = requestDate;
        this.source = source;
    }

    /**
     * All song fields are null and trackId is 0, so two empty responses for the same station are
     * equal even if they have different dates or sources.
     */
    public static MetadataResponse emptyResponse(String stationId, Date date, String source) {
        return new MetadataResponse(null, null, null, null, 0, null, stationId, date, source);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof MetadataResponse)) return false;
        MetadataResponse other = (MetadataResponse) o;
        // artworkUrl, previewUrl, requestDate and source are left out. Two answers for one song
        // therefore compare equal even when they differ in artwork or origin.
        return trackId == other.trackId && Objects.equals(artist, other.artist) && Objects.equals(trackName, other.trackName)
                && Objects.equals(metadata, other.metadata) && Objects.equals(stationId, other.stationId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal responses always have equal
        // hash codes.
        return Objects.hash(artist, trackName, metadata, trackId, stationId);
    }
}
