/*
 * Keeps a user's favorite and recently played radios and podcasts in one greenDAO table. Each row
 * holds the item ID, a media-type code, a favorite/recent subtype code, a timestamp in seconds and
 * a sort order. Public create, change and delete calls write rows, mirror podcasts into the
 * Podcast table through addToBaseTable and deleteFromBaseTable, then broadcast a
 * USER_SELECTED_UPDATE event; the read queries send nothing. Reads rebuild UserSelectedEntity
 * objects by loading the linked Radio or Podcast, skipping rows whose item can no longer be found.
 */
package com.garlano.mytuner.dataprovider.db.objects.userdata

import android.content.Context

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntity
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity.MediaType
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity.UserType
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity.UserType.FAVORITE
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity.UserType.RECENT
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers
import com.garlano.mytuner.dataprovider.helpers.EventsHelper

internal object UserSelectedEntityQueries {
    /**
     * Integer codes stored in the type column; DB_TYPE_RADIO is visible to the rest of the module,
     * the other codes stay private.
     */
    const val DB_TYPE_RADIO = 0
    private const val DB_TYPE_PODCAST = 1
    /**
     * Codes stored in the subtype column, which is the only thing that tells favorites and recents
     * apart within the one table.
     */
    private const val DB_SUBTYPE_FAVORITE = 0
    private const val DB_SUBTYPE_RECENT = 1


    // ALL PUBLIC ACTIONS SHOULD BE NOTIFYING CHANGE

    // Set as favorite/recent
    fun createFavoriteAndSync(context: Context, session: DaoSession, selectable: UserSelectable) =
        create(context, session, selectable, FAVORITE, DateTimeHelpers.getCurrentTimeInSeconds(), getFavoritesMaxOrder(session)+1)
    /**
     * Recents are written with order 0, so they rank by timestamp alone; after the insert,
     * deleteOlder trims this media type's recents.
     */
    fun createRecentAndSync(context: Context, session: DaoSession, selectable: UserSelectable) {
        create(context, session, selectable, RECENT, DateTimeHelpers.getCurrentTimeInSeconds(), 0)

        // Only keeps the last 9 recently played items of this media type
        deleteOlder(context, session, selectable.selectedEntityType, RECENT, 9)
    }

    /**
     * Runs in one transaction: rows whose ID is in deleteIds are removed first, then each new
     * favorite is written, so an ID in both lists ends up present. Unlike create, it does not call
     * addToBaseTable, and it sends a single event only after the transaction ends.
     */
    fun changeFavoritesAndSync(
        context: Context,
        session: DaoSession,
        deleteIds: List<Long>,
        newFavorites: List<UserSelectedEntity>,
    ) {
        session.runInTx {
            deleteFavorites(session, deleteIds)
            newFavorites.forEach { fav ->
                val newEntity = GDAOUserSelectedEntity()
                newEntity.id = fav.selectable.objectId
                newEntity.type = toDB(fav.selectable.selectedEntityType)
                newEntity.subtype = DB_SUBTYPE_FAVORITE
                newEntity.timestamp = fav.timestamp
                // The caller's order is written as given rather than taken from
                // getFavoritesMaxOrder.
                newEntity.n_ord = fav.order
                session.gdaoUserSelectedEntityDao.insertOrReplace(newEntity)
            }
        }
        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE")
    }

    /**
     * Each of these wipes one whole list across all media types, cleans the Podcast table and
     * sends the event (see deleteAll).
     */
    fun deleteAllFavorites(context: Context, session: DaoSession) {
        deleteAll(context, session, FAVORITE)
    }
    fun deleteAllRecent(context: Context, session: DaoSession) {
        deleteAll(context, session, RECENT)
    }

    // Delete favorite/recent
    fun deleteFavoriteAndSync(context: Context, session: DaoSession, selectable: UserSelectable) =
        delete(context, session, selectable.objectId, selectable.selectedEntityType, FAVORITE)
    fun deleteRecentAndSync(context: Context, session: DaoSession, selectable: UserSelectable) =
        delete(context, session, selectable.objectId, selectable.selectedEntityType, RECENT)

    // Toggle favorite
    fun toggleAsFavoriteAndSync(context: Context, session: DaoSession, selectable: UserSelectable): Boolean {
        // Returns the state after the toggle, true when the item was just added; each branch sends
        // its own update event.
        val isNowFavorite = if (isFavorite(session, selectable)) {
            deleteFavoriteAndSync(context, session, selectable)
            false
        }
        else {
            createFavoriteAndSync(context, session, selectable)
            true
        }
        return isNowFavorite
    }


    // QUERIES - DO NOT NOTIFY

    fun getAllFavorites(
        session: DaoSession,
        mediaTypes: List<MediaType> = MediaType.values().toList()
    ): List<UserSelectedEntity> =
        getAll(session, FAVORITE, mediaTypes)
    /**
     * Recents come back newest first, ordered by timestamp only.
     */
    fun getAllRecent(
        session: DaoSession,
        mediaTypes: List<MediaType> = MediaType.values().toList()
    ): List<UserSelectedEntity> =
        getAll(session, RECENT, mediaTypes)

    /**
     * Gives the newest recent by timestamp among the given media types, or null when there is none
     * or its Radio/Podcast can no longer be loaded.
     */
    fun getFirstRecent(
        session: DaoSession,
        mediaTypes: List<MediaType> = MediaType.values().toList()
    ): UserSelectedEntity? =
        session.gdaoUserSelectedEntityDao
            .queryBuilder()
            .where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(DB_SUBTYPE_RECENT))
            .where(GDAOUserSelectedEntityDao.Properties.Type.`in`(mediaTypes.map { toDB(it) }))
            .orderDesc(GDAOUserSelectedEntityDao.Properties.Timestamp)
            .limit(1)
            .build()
            .unique()?.let {
                toDomain(it, session, RECENT)
            }

    /**
     * A null selectable counts as not favorite; the match includes the media type, so a radio and
     * a podcast sharing an ID are kept apart.
     */
    fun isFavorite(session: DaoSession, selectable: UserSelectable?): Boolean =
        selectable?.let {
            exists(session, selectable.objectId, selectable.selectedEntityType, FAVORITE)
        } ?: false
    fun isRecent(session: DaoSession, selectable: UserSelectable?): Boolean =
        selectable?.let {
            exists(session, selectable.objectId, selectable.selectedEntityType, RECENT)
        } ?: false

    
    
    // PRIVATE QUERIES

    private fun create(context: Context, db: DaoSession, item: UserSelectable, subtype: UserType, timestamp: Long, order: Int) {
        val newEntity = GDAOUserSelectedEntity()
        newEntity.id = item.objectId
        newEntity.type = toDB(item.selectedEntityType)
        newEntity.subtype = toDB(subtype)
        // A zero timestamp falls back to the current time
        newEntity.timestamp = if (timestamp != 0L) timestamp else DateTimeHelpers.getCurrentTimeInSeconds()
        newEntity.n_ord = order
        // insertOrReplace rewrites the row on a key conflict instead of failing.
        db.insertOrReplace(newEntity)
        addToBaseTable(db, item)
        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE")
    }

    /**
     * Removes only the row matching ID, media type and subtype. The base-table cleanup must run
     * after the delete, otherwise exists would still see this row and keep the podcast.
     */
    private fun delete(context: Context, db: DaoSession, id: Long, type: MediaType, subtype: UserType) =
        db.gdaoUserSelectedEntityDao
            .queryBuilder()
            .where(
                GDAOUserSelectedEntityDao.Properties.Id.eq(id),
                GDAOUserSelectedEntityDao.Properties.Type.eq(toDB(type)),
                GDAOUserSelectedEntityDao.Properties.Subtype.eq(toDB(subtype)),
            )
            .buildDelete()
            .executeDeleteWithoutDetachingEntities()
            .also { deleteFromBaseTable(db, id, toDB(type)) }
            .also { EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE") }

    /**
     * Rows are listed before the bulk delete because their IDs and types are needed for cleanup
     * afterwards, and cleanup follows the delete so exists no longer counts them. A podcast still
     * in the other list keeps its Podcast row.
     */
    private fun deleteAll(context: Context, db: DaoSession, subtype: UserType) =
        db.gdaoUserSelectedEntityDao
            .queryBuilder()
            .where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(toDB(subtype)))
            .list()
            .also { list ->
                db.gdaoUserSelectedEntityDao
                    .queryBuilder()
                    .where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(toDB(subtype)))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities()
                list.forEach { deleteFromBaseTable(db, it.id, it.type) }
            }
            .also { EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE") }

    /**
     * Same list-then-delete order as deleteAll, limited to favorites whose ID is in idsToRemove;
     * the ID match ignores media type. No event is sent here, since changeFavoritesAndSync sends
     * it.
     */
    private fun deleteFavorites(db: DaoSession, idsToRemove: List<Long>) =
        db.gdaoUserSelectedEntityDao
            .queryBuilder()
            .where(
                GDAOUserSelectedEntityDao.Properties.Subtype.eq(DB_SUBTYPE_FAVORITE),
                GDAOUserSelectedEntityDao.Properties.Id.`in`(*idsToRemove.toTypedArray())
            )
            .list()
            .also { list ->
                db.gdaoUserSelectedEntityDao
                    .queryBuilder()
                    .where(
                        GDAOUserSelectedEntityDao.Properties.Subtype.eq(DB_SUBTYPE_FAVORITE),
                        GDAOUserSelectedEntityDao.Properties.Id.`in`(*idsToRemove.toTypedArray())
                    )
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities()
                list.forEach { deleteFromBaseTable(db, it.id, it.type) }
            }

    /**
     * Uses the two-argument exists, which spans both lists, so a podcast removed from favorites
     * stays in the Podcast table while it is still a recent.
     */
    private fun deleteFromBaseTable(db: DaoSession, id: Long, type: Int) {
        // If an item is not in favorites nor history, we remove it from its base table
        if (!exists(db, id, type)) {
            when (type) {
                // Only podcasts are added to a base table here (see addToBaseTable)
                DB_TYPE_PODCAST -> Podcast.delete(db, id)
            }
        }
    }

    /**
     * For RECENT, getAll lists newest first, so the last element is the oldest. At most one entry
     * goes per call: with 10 loadable recents and numberToKeep 9, the oldest is deleted, leaving
     * 9. Removal goes through delete, so it also cleans the base table and sends an event.
     */
    private fun deleteOlder(context: Context, db: DaoSession, type: MediaType, subtype: UserType, numberToKeep: Int) =
        getAll(db, subtype, listOf(type)).also {
            if (it.size > numberToKeep) {
                val toRemove = it[it.size-1]
                delete(context, db, toRemove.selectable.objectId, type, subtype)
            }
        }

    /**
     * Matches any subtype: true while the item is a favorite, a recent or both.
     */
    private fun exists(db: DaoSession, itemId: Long, type: Int): Boolean =
        db.gdaoUserSelectedEntityDao
            .queryBuilder()
            .where(
                GDAOUserSelectedEntityDao.Properties.Id.eq(itemId),
                GDAOUserSelectedEntityDao.Properties.Type.eq(type),
            )
            .count() > 0

    private fun exists(db: DaoSession, itemId: Long, type: MediaType, subtype: UserType): Boolean =
        db.gdaoUserSelectedEntityDao
            .queryBuilder()
            .where(
                GDAOUserSelectedEntityDao.Properties.Id.eq(itemId),
                GDAOUserSelectedEntityDao.Properties.Type.eq(toDB(type)),
                GDAOUserSelectedEntityDao.Properties.Subtype.eq(toDB(subtype)),
            )
            .count() > 0

    /**
     * Favorites sort by n_ord descending, then newest timestamp; recents by newest timestamp only.
     * Rows whose item cannot be loaded are dropped, so the result can be shorter than the row
     * count.
     */
    private fun getAll(db: DaoSession, type: UserType, mediaTypes: List<MediaType>): List<UserSelectedEntity> =
        db.gdaoUserSelectedEntityDao
            .queryBuilder()
            .where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(toDB(type)))
            .where(GDAOUserSelectedEntityDao.Properties.Type.`in`(mediaTypes.map { toDB(it) }))
            .apply { if (type == FAVORITE) orderDesc(GDAOUserSelectedEntityDao.Properties.N_ord) }
            .orderDesc(GDAOUserSelectedEntityDao.Properties.Timestamp)
            .list()
            .mapNotNull {
                toDomain(it, db, type)
            }

    /**
     * Returns null when the linked item is missing, and a null n_ord reads as 0. An unknown type
     * code makes parseMediaType throw instead.
     */
    private fun toDomain(gdaoFavorites: GDAOUserSelectedEntity, db: DaoSession, userType: UserType): UserSelectedEntity? {
        val mediaType = parseMediaType(gdaoFavorites.type)
        val item = readMediaItem(db, gdaoFavorites.id, mediaType) ?: return null

        return UserSelectedEntity(
            item,
            gdaoFavorites.timestamp,
            gdaoFavorites.n_ord ?: 0,
            userType
        )
    }

    /**
     * Highest n_ord among favorites of any media type, or 0 when there are none or the top value
     * is null. For example, orders 1, 2 and 4 give 4, so the next favorite gets 5 and sorts first
     * in getAll.
     */
    private fun getFavoritesMaxOrder(db: DaoSession): Int {
        val list = db.gdaoUserSelectedEntityDao
            .queryBuilder()
            .where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(DB_SUBTYPE_FAVORITE))
            .orderDesc(GDAOUserSelectedEntityDao.Properties.N_ord)
            .limit(1)
            .list()
        return if (list.isEmpty()) 0 else list.first().n_ord ?: 0
    }

    /**
     * Pairs with deleteFromBaseTable, which removes the podcast again once no row of either list
     * references it.
     */
    private fun addToBaseTable(db: DaoSession, item: UserSelectable) {
        if (item is Podcast) {
            // Podcasts must be stored on the Podcast table
            Podcast.insertOrReplace(db, item)
        }

        // Radio items are not added here; a favorited or recent radio
        // only gets its ID and metadata stored in the link table.
    }


    // -----------
    // TYPE CONVERSION
    // -----------

    private fun readMediaItem(db: DaoSession, id: Long, type: MediaType): UserSelectable? = when(type) {
        MediaType.RADIO   -> Radio.get(db, id)
        MediaType.PODCAST -> Podcast.get(db, id)
    }

    private fun toDB(it: UserType): Int = when(it) {
        FAVORITE -> DB_SUBTYPE_FAVORITE
        RECENT   -> DB_SUBTYPE_RECENT
    }
    private fun toDB(it: MediaType): Int = when(it) {
        MediaType.RADIO   -> DB_TYPE_RADIO
        MediaType.PODCAST -> DB_TYPE_PODCAST
    }
    /**
     * Inverse of toDB(MediaType); any other code throws, failing the whole read that met it.
     */
    private fun parseMediaType(type: Int): MediaType = when(type) {
        DB_TYPE_RADIO       -> MediaType.RADIO
        DB_TYPE_PODCAST     -> MediaType.PODCAST
        else -> throw RuntimeException("Unsupported media type! (not radio nor podcast)")
    }
}
