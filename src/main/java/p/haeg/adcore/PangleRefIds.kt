package p.haeg.adcore

/** The reflection ids under which the paths to a Pangle ad's data and placement are kept. */
data class PangleRefIds(val dataClass: ReflectionId, val placementRef: ReflectionId)
