package p.haeg.adcore

/** One step of a reflection path that AdCache keeps: the field taken in the class that holds it. */
data class CacheEntry(val className: String, val fieldName: String)
