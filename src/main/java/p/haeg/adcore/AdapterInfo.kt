package p.haeg.adcore

/** What the factory gives for a native ad: the serializer of its fields and the holder of its data. */
class AdapterInfo(val adSerializer: AdDataProvider, val adData: Any) {
    fun getDataProvider(): AdDataProvider = adSerializer

    /** The holder as a native controller's event listener; null for a holder of another kind. */
    fun getEventListener(): AdDataInfo? = adData as? AdDataInfo
}
