package com.garlano.ituner.ad

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The remote config the ads read their parameters from.
 */
internal fun remoteConfigFactory(): FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
