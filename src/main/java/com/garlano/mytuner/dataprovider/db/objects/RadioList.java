/*
 * Wraps stored radio list rows as navigation items and provides static lookups over them: by id,
 * all lists by rank, or only the lists holding at least one visible radio. Lookups return wrappers
 * built through the private constructor or convertList, and instances only read the backing
 * entity.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioList;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetail;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

public class RadioList implements NavigationEntityItem {

    public static RadioList get(final DaoSession session, long id) {
        // Returns null when no row has that id.
        GDAORadioList dbRadioList = session.getGDAORadioListDao().loadByRowId(id);
        return dbRadioList != null ? new RadioList(dbRadioList) : null;
    }

    public static List<RadioList> getAllWithRadios(final DaoSession session) {
        QueryBuilder<GDAORadioList> builder = session.getGDAORadioListDao().queryBuilder();
        builder
            .orderAsc(GDAORadioListDao.Properties.Rank)
            .distinct();
        // Joins each list to its detail rows and then to radios, keeping lists linked to at least
        // one visible radio; distinct merges the one row per matching radio into one row per list,
        // which stays in rank order.
        Join detailJoin =
            builder.join(GDAORadioListDao.Properties.Id, GDAORadioListDetail.class, GDAORadioListDetailDao.Properties.Radio_list);
        builder
            .join(detailJoin, GDAORadioListDetailDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
            .where(GDAORadioDao.Properties.Hidden.eq(false));
        return convertList(builder.list());
    }

    public static List<RadioList> getAll(final DaoSession session) {
        QueryBuilder<GDAORadioList> builder = session.getGDAORadioListDao().queryBuilder();
        builder.orderAsc(GDAORadioListDao.Properties.Rank);
        return convertList(builder.list());
    }

    public static boolean hasStates(final DaoSession session) {
        // True when more than one radio list row exists; the count ignores list contents and
        // hidden radios.
        return session.getGDAORadioListDao().count() > 1;
    }

    private final GDAORadioList mDbRadioList;

    private RadioList(GDAORadioList dbRadioList) {
        this.mDbRadioList = dbRadioList;
    }

    public long getId() {
        return mDbRadioList.getId();
    }

    public String getName() {
        return mDbRadioList.getName();
    }

    @Override
    public long getObjectId() {
        return getId();
    }

    public long getRank() {
        return mDbRadioList.getRank();
    }

    private static List<RadioList> convertList(List<GDAORadioList> dbRadioLists) {
        // Null input returns null; null elements are skipped.
        if (dbRadioLists == null) {
            return null;
        }

        List<RadioList> list = new ArrayList<>();
        for (GDAORadioList dbRadioList : dbRadioLists) {
            if (dbRadioList != null) {
                list.add(new RadioList(dbRadioList));
            }
        }
        return list;
    }
}
