/*
 * Holds the process-wide state of the ad quality SDK: the configuration, the init listener, the
 * start and init flags, the ad registry, the quality manager and the crash callback. startSdk
 * calls initialize only when the SDK is neither started nor initializing. initialize hands
 * initCallback to RemoteConfig.init, and the result that comes back sets the flags, runs setup or
 * teardown, and notifies the stored listener. Ad removal goes to both the quality manager and the
 * registry. State queries prefer the manager's mediation references when mediation is integrated.
 */
package p.haeg.adcore

import android.content.Context
import android.view.ViewGroup
import com.appharbr.sdk.adapter.AdQualityAdapterManager
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import p.haeg.adcore.ClassUtils.isProcessInForeground

internal object SdkState {

    private var sdkConfiguration: AHSdkConfiguration? = null
    private var initListener: OnAppHarbrInitializationCompleteListener? = null
    /**
     * initInProgress is set by startSdk and cleared after any non-null init result. sdkInitialized
     * follows the last success or failure result.
     */
    private val sdkStarted = AtomicBoolean()
    private val sdkInitialized = AtomicBoolean()
    private val initInProgress = AtomicBoolean()

    val adRegistry = AdInstanceRegistry<AdController>()
    val adQualityManager = AdQualityAdapterManager()
    /**
     * Declared as a var so it can be replaced at runtime; it is created on AdScopeProvider's
     * default scope.
     */
    var eventBus = EventBus(AdScopeProvider.getDefaultScope())

    /**
     * Each exception passed in is wrapped in an Exception before being reported. onSdkInitialized,
     * which is called on a successful init below, reports a null crash.
     */
    private val crashReporter = object : SdkExceptionHandler.Callback {
        override fun onException(exception: Throwable) {
            ErrorReporter.reportException(Exception(exception))
        }

        override fun onSdkInitialized() {
            ErrorReporter.reportCrash(null)
        }
    }

    val dataExtractorCallback: SdkExceptionHandler.Callback = crashReporter

    fun setSdkConfiguration(configuration: AHSdkConfiguration?) {
        sdkConfiguration = configuration
    }

    fun getSdkConfiguration(): AHSdkConfiguration? {
        return sdkConfiguration
    }

    fun setInitListener(listener: OnAppHarbrInitializationCompleteListener?) {
        initListener = listener
    }

    fun getInitListener(): OnAppHarbrInitializationCompleteListener? {
        return initListener
    }

    /**
     * Clears the caches of the reflection and lookup helpers; this runs after each SUCCESS result.
     */
    fun stopAdServices() {
        ReflectionUtils.clear()
        FacebookJsonBuilder.clear()
        ObjectLookup.clear()
    }

    /**
     * Drops the direct-mediation references and destroys registered ads, on both SUCCESS and
     * SUCCESS_PERIODIC.
     */
    fun releaseAdReferences() {
        adQualityManager.directMediationAdReferences.clearAll()
        adRegistry.destroyAll()
    }

    /**
     * Removes views and clears the registry; this is used when init fails with FAILURE_AND_STOP.
     */
    fun removeAllAds() {
        adQualityManager.removeAllViews()
        adRegistry.clearAll()
    }

    fun startSdk() {
        // initInProgress stays true until the handler receives a non-null result, so repeated
        // calls before then do nothing.
        if (!sdkStarted.get() && !initInProgress.get()) {
            initInProgress.set(true)
            initialize(initListener)
            AnrReporter.registerAnrListener(AppHarbr.getContext(), Dispatchers.IO)
        }
    }


    /**
     * Reports only when the app's process is in the foreground and sdkStarted is set. An
     * interstitial timeout that is zero, negative or unset is logged as None.
     */
    fun logAutoPlayState() {
        val context = AppHarbr.getContext()
        val processName = context?.packageName
        if (context.isProcessInForeground(processName) && sdkStarted.get()) {
            val flag = AdNetworkRegistry.getInstance().getAutoPlayFlag()
            val muted = sdkConfiguration?.isPublisherMuted
            val interstitialTimeLimit =
                AdNetworkRegistry.getInstance().getInterstitialTimeLimit()
            val interstitialTimeout = if ((sdkConfiguration?.interstitialTimeout ?: 0L) > 0L) {
                sdkConfiguration?.interstitialTimeout
            } else {
                "None"
            }
            val sdkVersions = AdapterCompatible.integratedAdapters
            val message = "Auto play sound: featureFlag $flag," +
                    " publisher muted flag $muted" +
                    "\nInterstitial Ad Time Limit: featureFlag $interstitialTimeLimit," +
                    " publisher Timeout $interstitialTimeout" +
                    "\nNetwork Sdk Versions: ${sdkVersions.entries.joinToString(", ") { "${it.key} = ${it.value}" }}"
            AdEventReporter2.reportEvent(LogLevel.PIMP, "pimp", message)
        }
    }


    /** Banners stay hidden until their session has judged them ("hb" of the SDK config). */
    fun isBannerHidingEnabled(): Boolean = RemoteConfig.sdkConfigProvider.getBoolean("hb")

    /**
     * False when there is no configuration or no debug section.
     */
    fun isBlockAll(): Boolean {
        return sdkConfiguration?.debug?.isBlockAll ?: false
    }

    /**
     * A null result tells callers that no mediation is integrated.
     */
    fun getMediatedAdQualityManager(): AdQualityAdapterManager? {
        return if (adQualityManager.isMediationIntegrated()) adQualityManager else null
    }

    fun removeBanners(listOfViews: List<ViewGroup>) {
        adQualityManager.removeBannerViews(listOfViews)
        adRegistry.removeAllBanners(listOfViews)
    }

    /**
     * Only banners are also passed to AdObjectReleaser before removal. A null argument is ignored
     * by each remove method.
     */
    fun removeBannerAd(banner: Any?) {
        if (banner != null) {
            AdObjectReleaser.release(banner)
            adQualityManager.removeAd(AdFormat.BANNER, banner)
            adRegistry.removeAd(AdFormat.BANNER, banner)
        }
    }

    fun removeInterstitialAd(interstitialAd: Any?) {
        if (interstitialAd != null) {
            adQualityManager.removeAd(AdFormat.INTERSTITIAL, interstitialAd)
            adRegistry.removeAd(AdFormat.INTERSTITIAL, interstitialAd)
        }
    }

    fun removeRewardedAd(rewardedAd: Any?) {
        if (rewardedAd != null) {
            adQualityManager.removeAd(AdFormat.REWARDED, rewardedAd)
            adRegistry.removeAd(AdFormat.REWARDED, rewardedAd)
        }
    }

    fun removeRewardedInterstitialAd(rewardedAd: Any?) {
        if (rewardedAd != null) {
            adQualityManager.removeAd(AdFormat.REWARDED_INTERSTITIAL, rewardedAd)
            adRegistry.removeAd(AdFormat.REWARDED_INTERSTITIAL, rewardedAd)
        }
    }

    /**
     * Replaces any stored listener, with null when called without one. Later notification goes
     * only to the listener stored here.
     */
    fun initialize(listener: OnAppHarbrInitializationCompleteListener? = null) {
        initListener = listener
        RemoteConfig.init(Dispatchers.IO, Dispatchers.Main, initCallback)
    }

    /**
     * Replaces the thread's default uncaught-exception handler with one that reports through
     * dataExtractorCallback.
     */
    fun installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(SdkExceptionHandler(dataExtractorCallback))
    }

    fun resetFlag(isStartInit: Boolean) {
        // No-op
    }

    /**
     * Registers the ANR listener here, and installs the crash handler through the task executor
     * rather than on the calling thread.
     */
    fun initWithContext(context: Context) {
        resetFlag(false)
        AnrReporter.registerAnrListener(context, Dispatchers.IO)
        TaskExecutor.getInstance()
            .execute(TaskRunnable(block = { installCrashHandler() }))
    }


    /**
     * With mediation integrated, the mediation references answer. Otherwise a String argument is
     * looked up as a unit id and any other object as the ad itself, and null yields UNKNOWN.
     */
    fun getInterstitialAdState(adObject: Any?): AdStateResult {
        return adObject?.let {
            if (adQualityManager.isMediationIntegrated()) {
                return adQualityManager.directMediationAdReferences.getInterstitialState(adObject)
            } else {
                return if (it is String) adRegistry.getInterstitialStateByUnitId(it)
                else adRegistry.getInterstitialState(adObject)
            }
        } ?: AdStateResult.UNKNOWN
    }

    /**
     * Uses the same lookup order as getInterstitialAdState, applied to rewarded ads.
     */
    fun getRewardedAdState(adObject: Any?): AdStateResult {
        return adObject?.let {
            if (adQualityManager.isMediationIntegrated()) {
                return adQualityManager.directMediationAdReferences.getRewardedState(adObject)
            } else {
                return if (it is String) adRegistry.getRewardedStateByUnitId(it)
                else adRegistry.getRewardedState(adObject)
            }
        } ?: AdStateResult.UNKNOWN
    }

    /**
     * True only when the SDK is neither initialized nor initializing, so a failed init counts as
     * idle again.
     */
    fun isIdle(): Boolean {
        return !sdkInitialized.get() && !initInProgress.get()
    }

    internal fun getSdkStarted(): AtomicBoolean {
        return sdkStarted
    }

    internal fun getInitInProgress(): AtomicBoolean {
        return initInProgress
    }

    fun getSdkInitialized(): AtomicBoolean {
        return sdkInitialized
    }

    /**
     * SUCCESS runs full setup in this order: mark initialized, configure, refresh the network
     * registry, clear helper caches and ad references, log the settings, report init to the crash
     * callback, flush pending requests, start AbNormalDataManager and ConfigUpdater, then notify.
     * SUCCESS_PERIODIC only marks the SDK initialized and releases ad references. FAILURE_AND_STOP
     * removes all ads and notifies failure. Any other result only clears initInProgress.
     */
    private val initListener2: WebViewHandler = object : WebViewHandler {
        override fun onInitResult(initResult: InitResult?) {
            initResult?.let {
                when (it) {
                    InitResult.SUCCESS -> {
                        sdkInitialized.set(true)
                        SdkSetupHelper.configure()
                        AdNetworkRegistry.getInstance().refresh()
                        stopAdServices()
                        releaseAdReferences()
                        logAutoPlayState()
                        dataExtractorCallback.onSdkInitialized()
                        AdRequestManager.getInstance().flushPending()
                        // Abnormal ads that earlier sessions stored are uploaded now.
                        AbNormalDataManager.start(Dispatchers.IO)
                        ConfigUpdater.start(Dispatchers.IO)
                        ClassUtils.runOnAnyThread { onReady() }
                    }
                    InitResult.SUCCESS_PERIODIC ->{
                        sdkInitialized.set(true)
                        releaseAdReferences()
                    }
                    InitResult.FAILURE_AND_STOP -> {
                        sdkInitialized.set(false)
                        removeAllAds()
                        ClassUtils.runOnAnyThread { onFailure() }
                    }
                    else -> {}
                }
                initInProgress.set(false)
            }
        }

        // The success listener fires only when mediation is integrated, and is then cleared so it
        // fires at most once. Without mediation it stays stored.
        fun onReady() {
            if (adQualityManager.isMediationIntegrated()) {
                initListener?.onSuccess()
                initListener = null
            }
        }

        // Failure is always reported as INTERNAL_ERROR, and the listener is cleared afterwards.
        fun onFailure() {
            initListener?.onFailure(InitializationFailureReason.INTERNAL_ERROR)
            initListener = null
        }
    }

    private val initCallback = initListener2
}
