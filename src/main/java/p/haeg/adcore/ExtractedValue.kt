package p.haeg.adcore

/** A value found in an ad object by reflection. */
class ExtractedValue<T>(val value: T)
