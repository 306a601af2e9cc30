package p.haeg.adcore

/** The kind of payload an ad carries. */
enum class AdDataType { UNKNOWN, JSON, MRAID, VAST }
