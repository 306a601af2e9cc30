package p.haeg.adcore

/** What a creative is made of; id is the number reports carry. */
enum class CreativeType(val id: Int) { UNKNOWN(0), NORMAL(1), VIDEO(2), MRAID(3), VAST(4) }
