/*
 * Stores one volume change as a row holding the UTC start date and the volumes before and after.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppVolumeChange;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.Date;

/**
 * Volume change statistics, sent with the statistics sync.
 */
public class AppVolumeChange {
    private AppVolumeChange() {
    }

    /**
     * Volumes are stored as passed, with no range check, and no end date is recorded.
     */
    public static void reportEvent(DaoSession session, Date startDate, float startVolume, float endVolume) {
        session.getGDAOAppVolumeChangeDao().insert(
                new GDAOAppVolumeChange(null, DateTimeHelpers.toServerDateString(startDate), startVolume, endVolume));
    }
}
