/*
 * Keeps a local record of abnormal ad events in abnormal_table, plus one aggregate row per
 * creative in abnormal_agg_table (keyed by creative id, unit id, ad type, format and format
 * class), so the number of ads stored per creative can be capped. storeAd checks an ad and calls
 * ensureAggregate, which finds or creates the aggregate and asks isUnderLimit whether there is
 * room. It then upserts the ad by display time, and updateAggregate raises the count only when a
 * new row was actually inserted. The synchronized methods share two in-memory maps: one caches
 * aggregates by guuid, the other maps each impression id to its aggregate's guuid.
 */
package p.haeg.adcore;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;
import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AbNormalAdStore {
    public final AbNormalAdMapper abnormalMapper;
    public final AggAbNormalMapper aggMapper;

    /**
     * Page size for loadAds; a result of exactly this many rows means more rows may remain.
     */
    public final int adLimit = 1000;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile AbNormalAdStore instance;
    /**
     * Aggregates keyed by guuid. updateAggregate replaces entries, while resetAdCount changes the
     * cached object in place.
     */
    public final Map<String, AggAbNormalAd> aggregates;
    /**
     * Maps an impression id to its aggregate's guuid; once an impression is here, ensureAggregate
     * no longer reads the database for it.
     */
    public final Map<String, String> guuidByImpId;

    public AbNormalAdStore() {
        aggregates = new HashMap<>();
        guuidByImpId = new HashMap<>();
        abnormalMapper = new AbNormalAdMapper();
        aggMapper = new AggAbNormalMapper();
    }

    public static AbNormalAdStore getInstance() {
        if (instance == null) {
            synchronized (AbNormalAdStore.class) {
                if (instance == null) {
                    instance = new AbNormalAdStore();
                }
            }
        }
        return instance;
    }

    /**
     * Joins each ad with its aggregate on cid, adf, adfc and uid, so every row also carries the
     * aggregate's ads count and last_seen. Rows whose puuid equals the current session are
     * excluded, and the oldest display times come first.
     */
    @NonNull
    public Pair<Boolean, List<AbNormalAd>> loadAds() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT")
                .append(" ")
                .append("ad._id,")
                .append(" ad.puuid,")
                .append(" ad.iuuid,")
                .append(" ad.cid,")
                .append(" ad.uid,")
                .append(" ")
                .append(" ad.adt,")
                .append(" ad.adf,")
                .append(" ad.adfc,")
                .append(" ad.ab,")
                .append(" ad.anv,")
                .append(" ")
                .append(" ad.clicked,")
                .append(" ad.closed,")
                .append(" ad.killed,")
                .append(" ad.blocked,")
                .append(" ad.blocked_triggers,")
                .append(" ")
                .append(" ad.clicks,")
                .append(" ad.duration,")
                .append(" ad.dt,")
                .append(" ad.et,")
                .append(" ad.rt,")
                .append(" ")
                .append(" ad.bt,")
                .append("agg.ads,")
                .append(" agg.last_seen")
                .append(" ")
                .append("FROM")
                .append(" ")
                .append("abnormal_table")
                .append(" ad")
                .append(" ")
                .append("INNER JOIN")
                .append(" ")
                .append("abnormal_agg_table")
                .append(" agg ON")
                .append(" ")
                .append("ad.cid = agg.cid")
                .append(" ")

                .append("AND ad.adf = agg.adf")
                .append(" ")
                .append("AND ad.adfc = agg.adfc")
                .append(" ")
                .append("AND ad.uid = agg.uid")
                .append(" ")

                .append("WHERE ad.puuid !=?")
                .append(" ")
                .append("ORDER BY ad.dt ASC")
                .append(" ")
                .append("LIMIT ")
                .append(adLimit);
        // The session uuid fills the single placeholder in the WHERE clause.
        String sessionUuid = SdkSettings.INSTANCE.getSessionUuid().toString();
        DbQuery selectQuery = new DbQuery(query, new String[]{sessionUuid});

        List<AbNormalAd> list = PrefsStore.getHelper().readList(selectQuery, abnormalMapper);
        // The Boolean reports a full page: 1000 rows gives true, 400 rows gives false.
        return new Pair<>(list.size() == adLimit, list);
    }

    /**
     * Resolves the aggregate for the ad's impression once, reading or creating it on the first
     * call, then returns whether that aggregate still has room under the per-creative cap.
     */
    public final synchronized boolean ensureAggregate(@NonNull AbNormalAd ad) {
        String impId = ad.getImp_id();
        if (!guuidByImpId.containsKey(impId)) {
            //Select current aggregate from the database
            String[] columnNames = new String[]{"cid", "uid", "adt", "adf", "adfc"};
            // Values must stay in the same order as columnNames, since they are matched by
            // position.
            String[] whereValues = new String[]{
                    ad.getCreative_id(),
                    ad.getUnit_id(),
                    String.valueOf(ad.getAd_type()),
                    String.valueOf(ad.getAd_format()),
                    String.valueOf(ad.getAd_format_class())
            };
            // Sorted by _id ascending with a limit of 1, so the oldest matching aggregate wins if
            // duplicates exist.
            DbQuery selectQuery = new DbQuery("abnormal_agg_table", columnNames, whereValues,
                    DbQuery.ComparisonOperator.EQUAL, DbQuery.SortOrder.ASCENDING, "_id", 1);
            AggAbNormalAd aggregate = PrefsStore.getHelper().readOne(selectQuery, aggMapper);
            if (aggregate == null) {
                aggregate = new AggAbNormalAd();
                aggregate.setGUuid(UUID.randomUUID().toString());
                aggregate.setCid(ad.getCreative_id());
                aggregate.setUid(ad.getUnit_id());
                aggregate.setAdt(ad.getAd_type());
                aggregate.setAdf(ad.getAd_format());
                aggregate.setAdfc(ad.getAd_format_class());
                // Starts at -1 so the first inserted ad brings the count to 0. updateAggregate
                // then sets lastSeen only from the second insert onward.
                aggregate.setNumberOfAds(-1);
                aggregate.setPreviousSeen(ad.getDisplay_time());
                ContentValues cv = aggMapper.toContentValues(aggregate);
                // The same five-column match is reused as the upsert key, so the new row matches
                // later lookups for this creative.
                selectQuery.setContentValues(cv);
                PrefsStore.getHelper().upsert(selectQuery);
            }
            aggregates.put(aggregate.getGUuid(), aggregate);
            guuidByImpId.put(impId, aggregate.getGUuid());
        }
        return isUnderLimit(guuidByImpId.get(impId));
    }

    /**
     * Zeroes the count in the database and in the cache; expects guuid to already be cached by
     * ensureAggregate.
     */
    public final synchronized void resetAdCount(String guuid) {
        ContentValues cv = new ContentValues();
        cv.put("ads", 0);
        DbQuery updateQuery = new DbQuery("abnormal_agg_table", new String[]{"guuid"},
                new String[]{guuid}, cv);
        PrefsStore.getHelper().update(updateQuery);
        aggregates.get(guuid).setNumberOfAds(0);
    }

    /**
     * Marks as killed an ad from an earlier session that has no et, was not blocked and has no rt,
     * recording the given impression uuid into its rt.
     */
    public void markKilled(long impressionUuid) {
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("et")
                .append(" =? AND ")
                .append("blocked")
                .append(" =? AND ")
                .append("rt")
                .append(" =? AND ")
                .append("puuid")
                .append(" !=?");

        // Values pair in order with et, blocked, rt and puuid in the clause above.
        String[] values = new String[]{
                "-1", "0", "-1", SdkSettings.INSTANCE.getSessionUuid().toString()
        };

        ContentValues cv = new ContentValues();
        cv.put("rt", impressionUuid);
        cv.put("killed", true);

        // Ordered by dt descending with a limit of 1, so the update targets the most recently
        // displayed matching row.
        DbQuery updateQuery = new DbQuery("abnormal_table", whereBuilder, values, cv,
                DbQuery.SortOrder.DESCENDING, "dt", 1);
        PrefsStore.getHelper().update(updateQuery);
    }

    /**
     * insert / update abnormalAd entry in the database.
     * @param ad abnormalAd model entity.
     */
    public synchronized void storeAd(@NonNull AbNormalAd ad) {
        // Display time is the row key and creative and impression ids drive aggregation, so ads
        // lacking any of them are dropped.
        if (ad.getDisplay_time() == -1 || TextUtils.isEmpty(ad.getCreative_id()) || TextUtils.isEmpty(ad.getImp_id())) {
            Logger2.log("Cannot store AbNormalAd when display time -1, or missing CreativeId, or missing impression uuid", true);
            return;
        }
        if (!ensureAggregate(ad)) {
            Logger2.log("Number of Ads with this creativeId exceeded the limit - do not store", true);
            return;
        }
        // Copied before updateAggregate runs, so the stored row holds the aggregate's values from
        // before this ad was counted.
        String guuid = guuidByImpId.get(ad.getImp_id());
        ad.setLast_seen(aggregates.get(guuid).getLastSeen());
        ad.setNumber_of_seen(aggregates.get(guuid).getNumberOfAds());

        // Keyed on dt, so a second ad with the same display time overwrites the first instead of
        // adding a row.
        DbQuery upsertQuery = new DbQuery("abnormal_table", new String[]{"dt"},
                new String[]{String.valueOf(ad.getDisplay_time())},
                abnormalMapper.toContentValues(ad));
        InsertResult insertResult = PrefsStore.getHelper().upsert(upsertQuery);
        updateAggregate(ad, insertResult);
    }

    /**
     * delete multiple abnormalAd entries in the database.
     * @param ads abnormalAd model entities.
     */
    public void deleteAds(@Nullable List<AbNormalAd> ads) {
        if (ads == null || ads.isEmpty()) return;
        long first = ads.get(0).getDisplay_time();
        long last = ads.get(ads.size() - 1).getDisplay_time();
        // Every row whose dt lies between the bounds is removed, including rows that were not in
        // the list.
        DbQuery deleteQuery = new DbQuery("abnormal_table", null, "dt >=? AND dt <=?",
                new String[]{
                        Long.toString(first),
                        Long.toString(last)
                }, null, null, null);
        PrefsStore.getHelper().delete(deleteQuery);
    }

    /**
     * Returns false for an unknown guuid. Returns true while the count is below the registry's
     * per-creative maximum. At or above it, returns true only after lastSeen is older than the
     * reset interval, resetting the count first. For example, with max 3, count 3, lastSeen 10
     * minutes ago and a 5-minute interval, the count is reset and the result is true.
     */
    public final synchronized boolean isUnderLimit(String guuid) {
        //check if the limit was exceeded for this creativeId.
        AggAbNormalAd aggregate = aggregates.get(guuid);
        if (aggregate == null) {
            return false;
        }
        if (aggregate.getNumberOfAds() < AdNetworkRegistry.getInstance().getMaxAdsPerCreative()) {
            return true;
        } else {
            long timePassed = System.currentTimeMillis() - aggregate.getLastSeen();
            if (timePassed > AdNetworkRegistry.getInstance().getAdCountResetInterval()) {
                resetAdCount(guuid);
                return true;
            }
        }
        return false;
    }

    public final synchronized void updateAggregate(@NonNull AbNormalAd ad, InsertResult insertResult) {
        // An upsert that only updated an existing dt row does not count as a new ad.
        if (insertResult != InsertResult.INSERTED) {
            return;
        }
        String guuid = guuidByImpId.get(ad.getImp_id());
        int numberOfAds = aggregates.get(guuid).getNumberOfAds();
        AggAbNormalAd aggregate = new AggAbNormalAd();

        aggregate.setGUuid(guuid);
        aggregate.setCid(ad.getCreative_id());
        aggregate.setUid(ad.getUnit_id());
        aggregate.setAdt(ad.getAd_type());
        aggregate.setAdf(ad.getAd_format());
        aggregate.setAdfc(ad.getAd_format_class());
        // Example: a fresh aggregate at -1 becomes 0 and keeps its lastSeen. At the next insert it
        // becomes 1, and lastSeen takes the earlier ad's display time from previousSeen.
        aggregate.setNumberOfAds(numberOfAds + 1);
        if (aggregate.getNumberOfAds() > 0) {
            aggregate.setLastSeen(aggregates.get(guuid).getPreviousSeen());
        }
        aggregate.setPreviousSeen(ad.getDisplay_time());

        // Matched by the five identifying columns rather than guuid; the guuid column is still
        // written through the content values.
        DbQuery aggUpsertQuery = new DbQuery("abnormal_agg_table", new String[]{"cid", "uid", "adt", "adf", "adfc"},
                new String[]{
                        ad.getCreative_id(),
                        ad.getUnit_id(),
                        String.valueOf(ad.getAd_type()),
                        String.valueOf(ad.getAd_format()),
                        String.valueOf(ad.getAd_format_class())},
                aggMapper.toContentValues(aggregate));
        PrefsStore.getHelper().update(aggUpsertQuery);
        // Replaces the cached object, so later isUnderLimit checks see the new count and lastSeen.
        aggregates.put(guuid, aggregate);
    }
}
