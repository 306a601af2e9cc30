/*
 * Represents one podcast episode built from an API response, carrying its parent podcast id and
 * artwork URL. As a Playable it supplies a single stream made from the media URL and is always
 * seekable. The subtitle is the publish date, formatted once and then cached. The media id encodes
 * both the episode id and the podcast id. Equality compares media URLs, while the hash comes from
 * the episode id.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PodcastEpisode extends Playable {
	private final long episodeId;
	private final long parsedDateSeconds;
	private final String title;
	private final String mediaUrl;
	private final long podcastId;
	private final String artworkUrl;
	/**
	 * Filled lazily by getSubTitle and reused on later calls.
	 */
	private String formattedPublishDate;

	/**
	 * Uses the default locale's medium date style, fixed when the class is loaded.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);

	public PodcastEpisode(@NonNull APIResponse.APIPodcastEpisode apiPodcastEpisode, long podcastId,
		   String artworkUrl) {
		this.episodeId = apiPodcastEpisode.getId();
		this.title = apiPodcastEpisode.getTitle();
		this.parsedDateSeconds = apiPodcastEpisode.getParsedDateSeconds();
		this.mediaUrl = apiPodcastEpisode.getMediaUrl();
		this.podcastId = podcastId;
		this.artworkUrl = artworkUrl;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PodcastEpisode)) {
			return false;
		}
		// Episodes count as equal when their media URLs match, whatever their episode ids are.
		return mediaUrl.equals(((PodcastEpisode) other).mediaUrl);
	}

	public long getEpisodeId() {
		return episodeId;
	}

	@NonNull
	@Override
	public String getImageURL() {
		String stringFormat = String.format(Locale.US, SIZE_TARGET_FORMAT, 400);
		return artworkUrl != null ? artworkUrl.replaceAll(SIZE_REGEX, stringFormat) : "";
	}

	@NonNull
	@Override
	public String getMediaID() {
		// Episode 7 of podcast 42 gives "PodcastEpisode:7/Podcast:42".
		return "PodcastEpisode:" + episodeId + "/Podcast:" + podcastId;
	}

	@Override
	public long getObjectId() {
		return episodeId;
	}

	public long getPodcastId() {
		return podcastId;
	}

	@NonNull
	@Override
	public UserSelectedEntity.MediaType getSelectedEntityType() {
		// Episodes report the same media type as their podcast.
		return UserSelectedEntity.MediaType.PODCAST;
	}

	@NonNull
	@Override
	public String getSubTitle(@Nullable UserLocation userLocation) {
		if (formattedPublishDate == null) {
			// The API value is in seconds and Date needs milliseconds. For example, 86400 seconds
			// becomes 86,400,000 ms, which is 2 January 1970 UTC.
			Date date = new Date(parsedDateSeconds * 1000);
			formattedPublishDate = DATE_FORMAT.format(date);
		}
		return formattedPublishDate;
	}

	@NonNull
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public List<StreamWrapper> getUrls() {
		// Each call builds a new one-element list that wraps the media URL.
		ArrayList<StreamWrapper> streamWrappers = new ArrayList<>();
		URLWrapper urlWrapper = new URLWrapper(mediaUrl);
		streamWrappers.add(new StreamWrapper(urlWrapper));
		return streamWrappers;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(episodeId).hashCode();
	}

	@Override
	public boolean isSeekable() {
		return true;
	}

	private static final String SIZE_REGEX = "\\d+x\\d+b";
	private static final String SIZE_TARGET_FORMAT = "%1$dx%1$db";
}
