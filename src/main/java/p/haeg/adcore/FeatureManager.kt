/*
 * Builds the features for one ad from FeaturesParams at construction, keeps those whose creator
 * returned non-null (at most three), and subscribes the lifecycle ones to the event bus at once.
 * releaseFeatures undoes this: it unsubscribes, releases and forgets every feature.
 */
package p.haeg.adcore

class FeatureManager(
    val params: FeaturesParams,
) {
    private val features = mutableListOf<Feature>()

    /**
     * Set only when ForceCloseFeature.tryCreate returns a feature; releaseFeatures does not clear
     * it.
     */
    private var forceCloseActive = false
    val isForceCloseActive: Boolean
        get() = forceCloseActive

    init {
        AbNormalAdReporter(params.adFormat).tryCreateAbNormalAd()?.let {
                feature -> features.add(feature)
        }

        PlayerStateTracker(
            params.coroutineScope,
            params.eventBus,
            params.playerMuter
        ).apply {
            playerHandler?.let { feature ->
                features.add(feature)
            }
        }

        ForceCloseFeature(
            params.eventBus,
            params.adSdk,
            params.adFormat,
            params.synchronizeForceClose,
            params.displayActivityClassNameList
        ).tryCreate()?.let { feature ->
            forceCloseActive = true
            features.add(feature)
        }
        attachFeatures()
    }

    fun releaseFeatures() {
        features.forEach { feature ->
            (feature as? LifecycleFeature)?.let { lifecycleFeature ->
                params.eventBus.unsubscribe(lifecycleFeature.getSubscriptions() ?: emptyList())
            }
            feature.release()
        }
        features.clear()
    }

    fun attachFeatures() {
        features.forEach { feature ->
            (feature as? LifecycleFeature)?.let { lifecycleFeature ->
                lifecycleFeature.createSubscriptions()
                params.eventBus.subscribe(lifecycleFeature.getSubscriptions() ?: emptyList())
            }
        }
    }
}
