package com.garlano.gamesapi.model

/**
 * Bottom menu entries whose clicks can be reported.
 */
enum class GameBottomMenuType {
    HOME, FAVORITES, SEARCH, SETTINGS
}
