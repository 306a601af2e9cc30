/*
 * Holds a user-chosen selectable with its timestamp, order and favorite-or-recent kind, and
 * supplies comparators for sorting such entries.
 */
package com.garlano.mytuner.dataprovider.db.objects.userdata

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/**
 * As a data class, equality and hashing use all four values, so one selectable saved with
 * different timestamps counts as two distinct entries.
 */
data class UserSelectedEntity(val selectable : UserSelectable,
                              val timestamp: Long,
                              val order: Int,
                              val userType: UserType){

    enum class MediaType{
        RADIO,
        PODCAST
    }

    enum class UserType{
        FAVORITE,
        RECENT
    }

    /**
     * Each call builds a new comparator; with the favorites one, two entries of order 2 sort
     * timestamp 500 before 300.
     */
    companion object {
        /**
         * Favorites order: highest order first, then newest first.
         */
        @JvmStatic
        fun createSortByPreferenceAndTimestamp(): Comparator<UserSelectedEntity> =
            compareByDescending<UserSelectedEntity> { it.order }.thenByDescending { it.timestamp }

        /**
         * Recents order: newest first.
         */
        @JvmStatic
        fun createSortByTimestamp(): Comparator<UserSelectedEntity> =
            compareByDescending { it.timestamp }
    }

}
