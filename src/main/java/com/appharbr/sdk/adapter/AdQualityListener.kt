package com.appharbr.sdk.adapter

/** The mediation's listener handed in with a direct-mediation ad's display call. */
interface AdQualityListener
