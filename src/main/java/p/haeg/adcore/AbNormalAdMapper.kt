/*
 * Converts between database rows and the abnormal-ad models. AbNormalAdMapper fills an AbNormalAd
 * from a cursor and builds ContentValues for its own columns, and AggAbNormalMapper does both for
 * the aggregate. Both use the private Cursor helpers at the end, where getColumnIndexOrThrow
 * throws IllegalArgumentException for an absent column, so every mapped query must select every
 * column read here. text turns a SQL NULL into an empty string.
 */
package p.haeg.adcore

import android.content.ContentValues
import android.database.Cursor
import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd

/** An abnormal_table row (joined with its aggregate's ads and last_seen) and back. */
class AbNormalAdMapper : CursorMapper<AbNormalAd> {
    /**
     * puuid holds the session_uuid that toContentValues writes, and it becomes the constructor
     * argument.
     */
    override fun map(cursor: Cursor): AbNormalAd = AbNormalAd(cursor.text("puuid")).apply {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        imp_id = cursor.text("iuuid")
        creative_id = cursor.text("cid")
        unit_id = cursor.text("uid")
        ad_type = cursor.int("adt")
        ad_format = cursor.int("adf")
        ad_format_class = cursor.int("adfc")
        ad_network = cursor.int("ab")
        ad_network_ver = cursor.text("anv")
        // Booleans go in through ContentValues and are stored as 1 or 0, so only 1 reads back as
        // true.
        clicked = cursor.int("clicked") == 1
        closed = cursor.int("closed") == 1
        killed = cursor.int("killed") == 1
        blocked = cursor.int("blocked") == 1
        // Reverses the comma join in toContentValues and drops pieces that are not integers:
        // "3,7,x" gives {3, 7}, and an empty or NULL column gives an empty set.
        blocked_triggers = cursor.text("blocked_triggers").split(",").mapNotNull { it.toIntOrNull() }.toSet()
        clicks = cursor.int("clicks")
        video_duration = cursor.long("duration")
        display_time = cursor.long("dt")
        end_time = cursor.long("et")
        kill_time = cursor.long("rt")
        block_time = cursor.long("bt")
        // _id, ads and last_seen are read here but never written by toContentValues, so the query
        // has to supply them rather than this row's own insert.
        number_of_seen = cursor.int("ads")
        last_seen = cursor.long("last_seen")
    }

    fun toContentValues(ad: AbNormalAd) = ContentValues().apply {
        put("puuid", ad.session_uuid)
        put("iuuid", ad.imp_id)
        put("cid", ad.creative_id)
        put("uid", ad.unit_id)
        put("adt", ad.ad_type)
        put("adf", ad.ad_format)
        put("adfc", ad.ad_format_class)
        put("ab", ad.ad_network)
        put("anv", ad.ad_network_ver)
        put("clicked", ad.clicked)
        put("closed", ad.closed)
        put("killed", ad.killed)
        put("blocked", ad.blocked)
        put("blocked_triggers", ad.blocked_triggers.joinToString(","))
        put("clicks", ad.clicks)
        put("duration", ad.video_duration)
        put("dt", ad.display_time)
        put("et", ad.end_time)
        put("rt", ad.kill_time)
        put("bt", ad.block_time)
    }
}

/** An abnormal_agg_table row and back. */
class AggAbNormalMapper : CursorMapper<AggAbNormalAd> {
    override fun map(cursor: Cursor) = AggAbNormalAd().apply {
        gUuid = cursor.text("guuid")
        cid = cursor.text("cid")
        uid = cursor.text("uid")
        adt = cursor.int("adt")
        adf = cursor.int("adf")
        adfc = cursor.int("adfc")
        numberOfAds = cursor.int("ads")
        lastSeen = cursor.long("last_seen")
        previousSeen = cursor.long("prev_seen")
    }

    /**
     * Every column that map reads is written back here, so an aggregate survives a round trip
     * unchanged.
     */
    fun toContentValues(agg: AggAbNormalAd) = ContentValues().apply {
        put("guuid", agg.gUuid)
        put("cid", agg.cid)
        put("uid", agg.uid)
        put("adt", agg.adt)
        put("adf", agg.adf)
        put("adfc", agg.adfc)
        put("ads", agg.numberOfAds)
        put("last_seen", agg.lastSeen)
        put("prev_seen", agg.previousSeen)
    }
}

private fun Cursor.text(column: String): String = getString(getColumnIndexOrThrow(column)) ?: ""
private fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))
private fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))
