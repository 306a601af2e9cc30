/*
 * Finds the ad's full-screen AdActivity and then a TextureView.SurfaceTextureListener inside it,
 * and reports both through the event bus. startPolling uses a given activity directly; otherwise
 * startActivityPolling polls ActivityTracker for it. Either path reaches onAdShown, which starts
 * startExoplayerPolling. Each poll is a DynamicPoller on coroutineScope with the Default and Main
 * dispatchers, keyed by a caller-supplied pref key and a fixed secondary key.
 */
package p.haeg.adcore

import android.app.Activity
import android.view.TextureView
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.android.gms.ads.AdActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ExoPlayerMetaExtractor(
    private var activityDynamicPoller: RefDynamicPollerConfigAdNetworksDetails,
    private var exoplayerPollerConfig: RefDynamicPollerConfigAdNetworksDetails?,
    private val genericConfig: RefGenericConfigAdNetworksDetails?,
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus,
    private val metaDataBridge: AdNetworkDataProvider
) {

    fun startExoplayerPolling(activity: Activity, prefKey: String) {
        // The second poll starts only when both configs are non-null and
        // PlayerMuterConfig.isMuteEnabled() is true; otherwise the call does nothing.
        exoplayerPollerConfig?.let { poller ->
            genericConfig?.let {
                if (PlayerMuterConfig.isMuteEnabled()) {
                    // Positional destructuring through component1 to component3, so reordering the
                    // config's properties changes which value feeds which PollerConfig argument.
                    val (pollInterval, pollCycleRepetitions, interval) = poller
                    DynamicPoller.create2<Any>(
                        PollerConfig(
                            pollInterval,
                            pollCycleRepetitions,
                            interval,
                            coroutineScope,
                            Dispatchers.Default,
                            Dispatchers.Main,
                            primaryKey = prefKey,
                            secondaryKey = "Admob_GAM Exoplayer"
                        ),
                        content = { findTextureListener(activity) },
                        callback = {
                            if (it != null) {
                                // The payload is the listener instance returned by
                                // findTextureListener.
                                eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
                            } else {
                                Logger2.logError("Can not extract exoplayer from AdMob Ad", true)
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * With a known activity the activity poll is skipped and onAdShown runs at once.
     */
    fun startPolling(activity: Activity?, activityPollerPrefKey: String, exoplayerPollerPrefKey: String) {
        activity?.let {
            onAdShown(it, exoplayerPollerPrefKey)
        } ?: run {
            startActivityPolling(activityPollerPrefKey, exoplayerPollerPrefKey)
        }
    }

    fun startActivityPolling(activityPollerPrefKey: String, exoplayerPollerPrefKey: String) {
        // Same positional destructuring as the exoplayer poll, using the activity poller's config.
        val (pollInterval, pollCycleRepetitions, interval) = activityDynamicPoller
        DynamicPoller.create2<Any>(
            PollerConfig(
                pollInterval,
                pollCycleRepetitions,
                interval,
                coroutineScope,
                Dispatchers.Default,
                Dispatchers.Main,
                primaryKey = activityPollerPrefKey,
                secondaryKey = "Admob_GAM Activity"
            ),
            content = { ActivityTracker.currentActivity() as? AdActivity },
            callback = {
                val activity = it as Activity?
                if (activity != null) {
                    // The content lambda yields only an AdActivity or null, so a non-null value
                    // here is an AdActivity.
                    onAdShown(activity, exoplayerPollerPrefKey)
                } else {
                    Logger2.logError("Can not extract Ad Activity for AdMob Ad", true)
                }
            }
        )
    }

    private fun onAdShown(activity: Activity, prefKey: String) {
        val obj = activity
        obj.let {
            // startPolling can pass any Activity, so only AdActivity instances reach
            // metaDataBridge, while the displayed event below is published for every activity.
            if (it is AdActivity) {
                metaDataBridge.onActivityAttached(it)
            }
        }
        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, obj)
        // publish only launches coroutines, so listeners of the displayed event may run after this
        // poll has started.
        startExoplayerPolling(activity, prefKey)
    }

    /**
     * Returns the first SurfaceTextureListener that ReflectionUtils collects from the activity
     * using genericConfig's md, or null when genericConfig is null or nothing is found.
     */
    fun findTextureListener(activity: Activity): Any? {
        return try {
            genericConfig?.let {
                val textureListener = TextureView.SurfaceTextureListener::class.java
                return ReflectionUtils.collectInstances(
                    textureListener,
                    activity,
                    it.md
                ).firstOrNull()
            }
            return null
        } catch (e: Exception) {
            Logger2.logException(e)
            null
        }
    }

}
