/*
 * Read-only wrapper around a greenDAO stream row, loaded by row id through a DaoSession, whose
 * getters forward straight to that row.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream;

public class Stream
{

    private final GDAOStream mDbStream;

    private Stream(GDAOStream stream) {
        this.mDbStream = stream;
    }


    // static query methods

    public static Stream get(DaoSession session, long streamId)
    {
        // When no row has that id the result is null, so callers must check it before use.
        GDAOStream gStream = session.getGDAOStreamDao().loadByRowId(streamId);
        return (gStream != null ? new Stream(gStream) : null);
    }



    // public methods

    public String deObfuscate() {
        return mDbStream.deObfuscate();
    }

    public long getId() {
        return mDbStream.getId();
    }

    public long getQuality() {
        return mDbStream.getQuality();
    }

    public long getRadio() {
        return mDbStream.getRadio();
    }

    public long getRank() {
        return mDbStream.getRank();
    }

    public String getUrl() {
        return mDbStream.getUrl();
    }


}
