/*
 * Holds podcast metadata as an immutable value that either comes from caller data or is loaded
 * from a database row. convertToDb and the private row constructor map the same five fields in
 * each direction, and the static helpers use them to load, insert or replace, and delete rows by
 * id. getImageURL rewrites the size part of the artwork URL, while title, subtitle and media id
 * are derived from name, artist and id.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOPodcast;
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity;

import java.util.Locale;

public class Podcast implements NavigationEntityItem, UserSelectable {
	private final long id;
	private final String name;
	@Nullable
	private final String description;
	private final String artistName;
	private final String artworkUrl;

	public Podcast(long id, @NonNull String name, @Nullable String description,
		   @NonNull String artistName, @NonNull String artworkUrl) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.artistName = artistName;
		this.artworkUrl = artworkUrl;
	}

	/**
	 * The GDAOPodcast constructor takes artist before description, which differs from the field
	 * order here.
	 */
	private GDAOPodcast convertToDb() {
		return new GDAOPodcast(id, name, artistName, description, artworkUrl);
	}

	public static void delete(DaoSession daoSession, long podcastId) {
		daoSession.getGDAOPodcastDao().deleteByKey(podcastId);
	}

	@Nullable
	public static Podcast get(DaoSession daoSession, long podcastId) {
		GDAOPodcast dbObject = daoSession.getGDAOPodcastDao().loadByRowId(podcastId);
		return dbObject != null ? new Podcast(dbObject) : null;
	}

	public static void insertOrReplace(DaoSession daoSession, Podcast podcast) {
		// A null podcast is silently ignored.
		if (podcast != null) {
			daoSession.getGDAOPodcastDao().insertOrReplace(podcast.convertToDb());
		}
	}

	@NonNull
	public String getArtist() {
		return artistName;
	}

	@NonNull
	public String getArtworkUrl() {
		return artworkUrl;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	public long getId() {
		return id;
	}

	@NonNull
	@Override
	public String getImageURL() {
		// The target format repeats argument 1 for both sides, so 400 becomes "400x400b".
		String stringFormat = String.format(Locale.US, SIZE_TARGET_FORMAT, 400);
		// Every "<digits>x<digits>b" run is replaced. For example, ".../100x100bb.jpg" becomes
		// ".../400x400bb.jpg". A null URL gives an empty string.
		return artworkUrl != null ? artworkUrl.replaceAll(SIZE_REGEX, stringFormat) : "";
	}

	@NonNull
	@Override
	public String getMediaID() {
		// An id of 42 gives "Podcast:42".
		return "Podcast:" + getObjectId();
	}

	@NonNull
	public String getName() {
		return name;
	}

	@Override
	public long getObjectId() {
		return getId();
	}

	@NonNull
	@Override
	public UserSelectedEntity.MediaType getSelectedEntityType() {
		return UserSelectedEntity.MediaType.PODCAST;
	}

	@NonNull
	@Override
	public String getSubTitle(@Nullable UserLocation userLocation) {
		return getArtist();
	}

	@NonNull
	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	public int hashCode() {
		// The hash comes from the id alone.
		return Long.valueOf(id).hashCode();
	}

	/**
	 * Rebuilds the value from a stored row. It is the reverse of convertToDb, with the artwork
	 * read from the image URL column.
	 */
	private Podcast(GDAOPodcast dbPodcast) {
		this.id = dbPodcast.getId();
		this.name = dbPodcast.getName();
		this.artistName = dbPodcast.getArtist();
		this.description = dbPodcast.getDescription();
		this.artworkUrl = dbPodcast.getImage_url();
	}

	private static final String SIZE_REGEX = "\\d+x\\d+b";
	private static final String SIZE_TARGET_FORMAT = "%1$dx%1$db";
}
