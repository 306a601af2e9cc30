/*
 * Contract for items stored as user selections: object id, display texts, image URL, media id and
 * the UserSelectedEntity.MediaType that sorts them.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity;

/**
 * An item the user can keep as a favorite or a recent: a radio, a podcast or an episode.
 */
public interface UserSelectable {
    long getObjectId();

    @NonNull
    String getTitle();

    /**
     * Must return non-null text even when no location is passed.
     */
    @NonNull
    String getSubTitle(@Nullable UserLocation userLocation);

    @NonNull
    String getImageURL();

    @NonNull
    String getMediaID();

    @NonNull
    UserSelectedEntity.MediaType getSelectedEntityType();
}
