/*
 * Holds the remote suggestion settings: a delay in seconds and, for each position, a list of item
 * kinds.
 */
package com.garlano.ituner.usecases.playables.suggestions

data class SuggestionsRemoteData(
    val scheduleDelaySeconds: Int,
    val positions: List<List<ItemType>>
) {
    sealed interface ItemType {
        object Tops : ItemType
        object Favorite : ItemType
        object Recent : ItemType
        object Recommended : ItemType
        /**
         * Only CustomPlayable carries data, which is a playable id.
         */
        data class CustomPlayable(val id: Long) : ItemType
    }
}
