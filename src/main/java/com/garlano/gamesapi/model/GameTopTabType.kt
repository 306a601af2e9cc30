package com.garlano.gamesapi.model

/**
 * Top tabs whose clicks can be reported.
 */
enum class GameTopTabType {
    RECENTS, FAVORITES, TOP, NEAR_ME
}
