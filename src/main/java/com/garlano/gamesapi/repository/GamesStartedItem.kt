/*
 * Records which playable started, its kind, and the start instant.
 */
package com.garlano.gamesapi.repository

import com.garlano.gamesapi.model.GamePlayableType
import java.time.Instant

data class GamesStartedItem(
    val type: GamePlayableType,
    val playableId: Long,
    val time: Instant,
)
