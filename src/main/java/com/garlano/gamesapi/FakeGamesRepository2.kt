/*
 * Implements the games repository with no effects. App lifecycle, menu, tab, search and
 * interstitial events are accepted and dropped, and starting a play never yields a tracked item.
 */
package com.garlano.gamesapi

import com.garlano.gamesapi.model.GameBottomMenuType
import com.garlano.gamesapi.model.GamePlayableType
import com.garlano.gamesapi.model.GameTopTabType
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.gamesapi.repository.GamesStartedItem

object FakeGamesRepository2 : GamesRepository2 {
    override suspend fun onAppCreated() {}

    override suspend fun onAppForegrounded() {}

    override suspend fun onAppBackgrounded() {}

    override suspend fun registerPlayStarted(
        itemId: Long,
        type: GamePlayableType,
        isPlayingNow: Boolean,
        isLocalOnly: Boolean,
    ): GamesStartedItem? {
        // Returning null means callers get no GamesStartedItem, so they have nothing to pass to
        // registerPlayEnded.
        return null
    }

    override suspend fun registerPlayEnded(
        play: GamesStartedItem,
        wasCompleted: Boolean,
    ) {

    }

    override fun registerBottomMenuClick(type: GameBottomMenuType) {

    }

    override fun registerTopTabClick(type: GameTopTabType) {

    }

    override fun registerSearch(query: String) {

    }

    override fun registerInterstitial() {

    }
}
