/*
 * App lifecycle steps and the start and end of plays are suspend calls. registerPlayStarted may
 * answer null, and only a returned GamesStartedItem can be passed to registerPlayEnded to close
 * that play. Clicks, searches and interstitials are reported without suspending.
 */
package com.garlano.gamesapi.repository

import com.garlano.gamesapi.model.GameBottomMenuType
import com.garlano.gamesapi.model.GamePlayableType
import com.garlano.gamesapi.model.GameTopTabType

/**
 * Reports the user's actions to the games service.
 */
interface GamesRepository2 {
    suspend fun onAppCreated()
    suspend fun onAppForegrounded()
    suspend fun onAppBackgrounded()
    suspend fun registerPlayStarted(itemId: Long, type: GamePlayableType, isPlayingNow: Boolean, isLocalOnly: Boolean): GamesStartedItem?
    suspend fun registerPlayEnded(play: GamesStartedItem, wasCompleted: Boolean)
    fun registerBottomMenuClick(type: GameBottomMenuType)
    fun registerTopTabClick(type: GameTopTabType)
    fun registerSearch(query: String)
    fun registerInterstitial()
}
