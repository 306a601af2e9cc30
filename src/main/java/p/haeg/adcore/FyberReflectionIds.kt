/*
 * Bundles eight ReflectionId values into one immutable set; as a data class, instances compare and
 * copy by these fields.
 */
package p.haeg.adcore

data class FyberReflectionIds(
    val inneractiveAdSpotManager : ReflectionId,
    val cid : ReflectionId,
    val inneractiveFullscreenUnitController : ReflectionId,
    val fullscreenUnitControllerString : ReflectionId,
    val inneractiveAdSpotString : ReflectionId,
    val vastTag : ReflectionId,
    val vastEscapedTag : ReflectionId,
    val htmlViewTag : ReflectionId
)
