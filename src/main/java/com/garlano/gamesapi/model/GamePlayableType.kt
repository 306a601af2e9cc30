package com.garlano.gamesapi.model

/**
 * Kinds of item whose plays can be reported: radio or podcast episode.
 */
enum class GamePlayableType {
    RADIO, PODCAST_EPISODE
}
