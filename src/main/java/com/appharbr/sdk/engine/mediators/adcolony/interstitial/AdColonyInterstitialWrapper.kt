package com.appharbr.sdk.engine.mediators.adcolony.interstitial

/** The handle the SDK keys an AdColony interstitial by, since AdColony hands no ad object at load. */
class AdColonyInterstitialWrapper
