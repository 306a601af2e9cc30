package p.haeg.adcore

/** The in-app bidding values a publisher hands in with an ad. */
interface AdConfig
