/*
 * Wraps UserSelectedEntityQueries so callers can read, create, delete and toggle favorite and
 * recent selections without handling a database session or application context themselves. Every
 * method passes the DAO session. The writing methods also pass the application instance. Both are
 * fetched from the MyApplication singleton at call time. Favorites and recents lists are sorted in
 * memory by comparators that UserSelectedEntity builds.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries

class UserContentRepository {

    /**
     * Read again from the singleton on every access rather than stored, so the repository never
     * holds a session of its own.
     */
    private val session: DaoSession
        get() = MyApplication.getInstance().daoSession

    private val context: MyApplication
        get() = MyApplication.getInstance()

    /**
     * Built on first use and then reused by every later getFavorites call on this instance.
     */
    private val sortByPreferenceAndTimestamp: Comparator<UserSelectedEntity> by lazy {
        UserSelectedEntity.createSortByPreferenceAndTimestamp()
    }
    private val sortByTimestamp: Comparator<UserSelectedEntity> by lazy {
        UserSelectedEntity.createSortByTimestamp()
    }

    fun changeFavorites(deleteIds: List<Long>, favorites: List<UserSelectedEntity>) {
        UserSelectedEntityQueries.changeFavoritesAndSync(
            context,
            session,
            deleteIds,
            favorites
        )
    }

    fun createRecent(selectable: UserSelectable) {
        UserSelectedEntityQueries.createRecentAndSync(context, session, selectable)
    }

    fun getFavorites(): List<UserSelectedEntity> {
        return UserSelectedEntityQueries.getAllFavorites(session)
            .sortedWith(sortByPreferenceAndTimestamp)
    }

    fun getFirstRecent(): UserSelectedEntity? {
        return UserSelectedEntityQueries.getFirstRecent(session)
    }

    /**
     * Same lookup as getFirstRecent, but limited to entities whose media type is RADIO.
     */
    fun getFirstRecentRadio(): UserSelectedEntity? {
        return UserSelectedEntityQueries.getFirstRecent(session, listOf(UserSelectedEntity.MediaType.RADIO))
    }

    fun getRecents(): List<UserSelectedEntity> {
        return UserSelectedEntityQueries.getAllRecent(session)
            .sortedWith(sortByTimestamp)
    }

    fun isFavorite(selectable: UserSelectable): Boolean {
        return UserSelectedEntityQueries.isFavorite(session, selectable)
    }

    fun isRecent(selectable: UserSelectable): Boolean {
        return UserSelectedEntityQueries.isRecent(session, selectable)
    }

    /**
     * The caller decides here, from the flag, whether the favorite is created or deleted.
     * toggleFavorite instead leaves that choice to the query layer and returns its Boolean result.
     */
    fun setIsFavorite(selectable: UserSelectable, isFavorite: Boolean) {
        if (isFavorite) {
            UserSelectedEntityQueries.createFavoriteAndSync(context, session, selectable)
        } else {
            UserSelectedEntityQueries.deleteFavoriteAndSync(context, session, selectable)
        }
    }

    fun toggleFavorite(selectable: UserSelectable): Boolean {
        return UserSelectedEntityQueries.toggleAsFavoriteAndSync(context, session, selectable)
    }
}
