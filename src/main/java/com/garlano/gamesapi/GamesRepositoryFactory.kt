/*
 * Returns the shared no-op games repository regardless of the constructor arguments.
 */
package com.garlano.gamesapi

import android.app.Application
import com.garlano.gamesapi.repository.GamesRepository2

class GamesRepositoryFactory(
    application: Application,
    applicationId: String,
    appVersionName: String,
    isTest: Boolean = true,
) {
    fun provideRepository(): GamesRepository2 = FakeGamesRepository2
}
