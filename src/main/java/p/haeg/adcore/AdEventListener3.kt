package p.haeg.adcore

/** The listener a Meson banner player (BannerAdWrapper2) is built with; it keeps it and calls nothing on it. */
interface AdEventListener3
