/*
 * Groups a native ad's json reflection id with two optional object ids; the one-argument
 * constructor sets both to null.
 */
package p.haeg.adcore

data class AdmobGamNativeAdReflectionIds(
    val jsonReflectionId: ReflectionId,
    val objectReflectionId: ReflectionId?,
    val customObjectReflectionId: ReflectionId?
) {
    constructor(jsonReflectionId: ReflectionId) : this(jsonReflectionId, null, null)
}
