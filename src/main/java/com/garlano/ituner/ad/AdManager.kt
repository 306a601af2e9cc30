/*
 * Coordinates every ad format for the app from one process-wide singleton, gating all of them on
 * CMP consent, the free tier and a reference-counted screen lifecycle. inject must run first,
 * since application and useCase are lateinit and the lazy preferences source reads application.
 * Each onCreate/onStart/onStop/onDestroy call adjusts createdCount and startedCount and moves
 * state among NOT_INITIALIZED, INITIALIZED and RUNNING. Waterfalls are only touched when the count
 * reaches or leaves zero, or on each create and start. Remote config values are read on demand by
 * the flag helpers and the parameter objects the waterfalls hold, and a completed fetch pushes
 * fresh app-open settings. Paid events from every waterfall come back through onPaidEvent.
 */
package com.garlano.ituner.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import com.garlano.coreprovider.ads.appopen.AppOpenAdsWrapper
import com.garlano.coreprovider.ads.appopen.AppOpenRemoteParameters
import com.garlano.coreprovider.ads.banners.BannerDynamicParameters
import com.garlano.coreprovider.ads.banners.BannerWrapper
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.interstitials.InterstitialBaseWrapper
import com.garlano.coreprovider.ads.interstitials.InterstitialDynamicParameters
import com.garlano.coreprovider.ads.interstitials.InterstitialWrapper
import com.garlano.coreprovider.ads.interstitials.InterstitialsCombinationRule
import com.garlano.coreprovider.ads.interstitials.PriorityInterstitialWrapper
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.AppOpenEvents
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.ads.natives.NativeWrapper
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.usecase.AdsUseCase
import com.garlano.ituner.ad.usecase.AdsUseCaseImpl
import com.garlano.ituner.ad.usecase.ReportAnalyticsLtvUseCase
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporterImpl
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.log10
import kotlin.math.roundToLong
import timber.log.Timber

/**
 * Handles all ads showing, consent and initialization in a single place.
 *
 * Inject the application first with [inject], then the lifecycle methods are going to require
 * an Activity or ViewGroup as params.
 */
@SuppressLint("StaticFieldLeak")
object AdManager : AdsPaidEventListener {

    /**
     * Any access before inject throws UninitializedPropertyAccessException, including indirectly
     * through adPreferencesDataSource and onCreate.
     */
    private lateinit var application: MyApplication // Must be injected

    /**
     * Receives every paid event after it has been passed to the LTV reporter.
     */
    var onPaidEventListener: AdsPaidEventListener? = null

    // ~~~ Waterfalls

    private var interstitialWaterfall: InterstitialBaseWrapper? = null
    /**
     * Waterfalls stay null until the first consented onCreate builds them. onDestroy nulls the
     * interstitial, banner and app-open ones again so the next onCreate rebuilds them with current
     * flags.
     */
    private var bannerWaterfall: BannerWrapper? = null
    private var mrecBannersWaterfall: BannerWrapper? = null
    private var nativeWaterfall: NativeWrapper? = null
    private var appOpenAdsWaterfall: AppOpenAdsWrapper? = null

    /**
     * Lazy because it needs the injected application; its first use must come after inject.
     */
    private val adPreferencesDataSource by lazy {
        AdPreferencesUseCase(application)
    }

    // ~~~ Consent

    private var consentActivity: WeakReference<Activity>? = null
    /**
     * Kept weakly so the singleton does not hold a finished screen. onStart sets it, onCreate
     * clears it, and onCmpConsentChanged reads it to replay banner startup.
     */
    private var consentBannerContainer: WeakReference<ViewGroup>? = null

    /**
     * Read once when the object is first touched, so MyApplication.instance must already exist
     * then. Afterwards only onCmpConsentChanged reassigns it, and once it is false it is never set
     * back to true.
     */
    private var needsUserConsent = checkNeedsConsent()

    /**
     * Assigned in inject; waterfall factories, SDK init and remote config refresh all come from
     * it.
     */
    private lateinit var useCase: AdsUseCase

    private fun checkNeedsConsent(): Boolean =
        MyApplication.instance.adsConsent.needsConsentForAdManager()

    /**
     * Inject Application and metadataBundle reference.
     */
    @Synchronized
    fun inject(
        myApplication: MyApplication,
        appHarbrApiKey: String
    ) {
        // Each call replaces the application and builds a new use case; waterfalls already built
        // keep the factories they were given.
        application = myApplication
        val metadataBundle = application.metadataBundle

        useCase = AdsUseCaseImpl(
            application,
            metadataBundle,
            appHarbrApiKey
        )

        // Runs on every inject, independent of consent state.
        useCase.initAppHarbr()
    }

    @Synchronized
    fun onCmpConsentChanged() {
        // Without a created screen there is nothing to replay, and the consent flag is left as it
        // was.
        when (state) {
            State.NOT_INITIALIZED -> {
                Timber.d("Can't lateinit, state is NOT_INITIALIZED")
                return
            }
            else -> {
                // A false flag means ads were already set up, so a repeated CMP callback changes
                // nothing.
                if (!needsUserConsent) {
                    Timber.d("AdManager onCmpChanged(), was already initialized before")
                    return
                }

                // Refreshed before the activity check, so if the activity has been collected the
                // flag is still cleared and the next lifecycle calls proceed with ads.
                needsUserConsent = checkNeedsConsent()
                if (needsUserConsent) return

                Timber.d("AdManager onCmpChanged(), executing late init")
                val activity = consentActivity?.get() ?: return
                // May be null because onCreate clears it or the view was collected; onStart then
                // skips the banner.
                val bannerContainer = consentBannerContainer?.get()

                // This replays the lifecycle calls that returned early for lack of consent,
                // matching the current state. A RUNNING manager needs both onCreate and onStart so
                // that banners and interstitials start. The screen was counted when those calls
                // first ran, so its counts are taken back before the replay counts it again.
                when (state) {
                    // Example: one screen created and started gives counts 1 and 1; the decrements
                    // bring both to 0 and the replayed calls return them to 1, so the later onStop
                    // and onDestroy still reach zero.
                    State.RUNNING -> {
                        createdCount--
                        startedCount--
                        onCreate(activity)
                        onStart(activity, bannerContainer)
                    }

                    // Only created, not started, so only onCreate is replayed and started banners
                    // are not shown.
                    State.INITIALIZED -> {
                        createdCount--
                        onCreate(activity)
                    }

                    State.NOT_INITIALIZED -> return
                }
            }
        }
    }

    // ~~~ State handling

    private var createdCount = 0
    private var startedCount = 0
    /**
     * onCreate sets INITIALIZED and onStart sets RUNNING. The last onStop drops back to
     * INITIALIZED and the last onDestroy to NOT_INITIALIZED.
     */
    private var state: State = State.NOT_INITIALIZED
    /**
     * Never reset, so SDK init and the LTV reporter are created at most once per process.
     */
    private var initializedSDKs: Boolean = false
    /**
     * Null until the first consented onCreate; paid events before that reach only
     * onPaidEventListener.
     */
    private var reportAnalyticsLtv: ReportAnalyticsLtvUseCase? = null

    /**
     * All three private checks also require the free tier, so for a paid user every ad entry point
     * below returns early.
     */
    private val isInitialized: Boolean
        get() = state == State.INITIALIZED && AppSettingsManager.isFree()
    private val isRunning: Boolean
        get() = state == State.RUNNING && AppSettingsManager.isFree()
    private val isAtLeastInitialized: Boolean
        get() {
            if (!AppSettingsManager.isFree())
                return false
            return when (state) {
                State.NOT_INITIALIZED -> false
                State.INITIALIZED -> true
                State.RUNNING -> true
            }
        }

    /**
     * Declare publicly when state is any different from NOT_INITIALIZED and user is on the free tier.
     * Components should not request ads if manager isn't initialized.
     */
    fun isInitializedPublic(): Boolean = state != State.NOT_INITIALIZED && AppSettingsManager.isFree()

    /**
     * Ordered by how far the lifecycle has progressed; RUNNING implies the INITIALIZED work has
     * run.
     */
    enum class State {
        NOT_INITIALIZED, INITIALIZED, RUNNING
    }

    // ~~~ Remote config

    private val remoteConfig: FirebaseRemoteConfig by lazy { remoteConfigFactory() }

    /**
     * Doubles as the marker that remote config was initialised: remoteConfigFetch does nothing
     * while it is null.
     */
    private var remoteConfigOnComplete: OnCompleteListener<Boolean>? = null

    /**
     * Runs its body once. The listener refreshes the use case and app-open settings after every
     * completed fetch, whether or not it succeeded.
     */
    private fun initRemoteConfig() {
        if (remoteConfigOnComplete != null) {
            return
        }
        remoteConfigOnComplete = OnCompleteListener {
            Timber.d("Firebase finished fetching -> SUCCESS=${it.isSuccessful}")

            useCase.updateRemoteConfig()
            updateAppOpenState()
        }
        // Applies values already cached on the device right away, without waiting for a fetch.
        useCase.updateRemoteConfig()
    }

    /**
     * Throttled to one fetch per 960000 ms (16 minutes). A fetch that succeeded 10 minutes ago
     * (600000 ms) is skipped and only logged.
     */
    private fun remoteConfigFetch() {
        val remoteConfig = remoteConfig
        val listener = remoteConfigOnComplete ?: return
        val lastMillis = remoteConfig.info.lastSuccessfulFetchTimeInMillis

        //don't fetch if it was done recently!
        if (System.currentTimeMillis() - lastMillis > 960000L) {
            // fetchAndActivate makes fetched values visible to the getValue reads in this class
            // before the listener runs.
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener(listener)
        } else {
            Timber.d(
                "FirebaseRemoteConfig last fetch call was ${(System.currentTimeMillis() - lastMillis) / 1000} seconds ago, " +
                        "ignoring fetch"
            )
        }
    }

    /**
     * Same pattern as the other flag readers: a remote or in-app default value is used, and any
     * other source falls back to true. It is read only when the interstitial waterfall is built,
     * so a change applies after the next onDestroy and onCreate.
     */
    private fun useMultipleInterstitials(): Boolean {
        val default = true
        val config = remoteConfig.getValue("ADS_MULTIPLE_INTERSTITIALS")
        val secureValue = when (config.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                config.asBoolean()
            }

            else -> default
        }

        return secureValue
    }

    /**
     * Passed to PriorityInterstitialWrapper only; the single-waterfall variant does not take it.
     */
    private fun useWaitForPremiumInterstitial(): Boolean {
        val default = true
        val config = remoteConfig.getValue("ADS_WAITING_FOR_PREMIUM")
        val secureValue = when (config.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                config.asBoolean()
            }

            else -> default
        }

        return secureValue
    }

    /**
     * Read both when interstitials and when app-open ads are built, so the two waterfalls can get
     * different values if config changes between builds.
     */
    private fun useAppOpenAffectsInterstitials(): Boolean {
        val default = true
        val config = remoteConfig.getValue("ADS_APP_OPEN_IS_INTERSTITIAL")
        return when (config.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                config.asBoolean()
            }

            else -> default
        }
    }

    /**
     * Read by updateAppOpenState each time it runs, not only at creation.
     */
    private fun remoteIsAppOpenEnabled(): Boolean {
        val default = true
        val config = remoteConfig.getValue("APP_OPEN_ADS_ENABLED")
        return when (config.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                config.asBoolean()
            }

            else -> default
        }
    }

    /**
     * Null until the app-open waterfall exists.
     */
    val appOpenParameters: AppOpenRemoteParameters?
        get() = appOpenAdsWaterfall?.getRemoteParameters()

    /**
     * Hidden while consent is still needed; natives are never destroyed, so once built this stays
     * available.
     */
    val nativeWrapper: NativeWrapper?
        get() = nativeWaterfall.takeIf { !needsUserConsent }

    // ~~~ Waterfall creation

    private fun initInterstitials(adsConsent: AdsConsent) {
        // Priority
        if (interstitialWaterfall == null) {
            // Flags are captured once here; an existing waterfall keeps its type and settings
            // until onDestroy nulls it.
            val useMultipleInterstitials = useMultipleInterstitials()
            val useAppOpenAffectsInterstitials = useAppOpenAffectsInterstitials()

            interstitialWaterfall = if (useMultipleInterstitials) {
                val useWaitForPremiumInterstitial = useWaitForPremiumInterstitial()

                // The priority variant takes the extra wait-for-premium flag; both variants share
                // parameters, preferences and event sinks.
                PriorityInterstitialWrapper(
                    settingWaitForPremium = useWaitForPremiumInterstitial,
                    appOpenAffectsInterstitials = useAppOpenAffectsInterstitials,
                    factory = useCase.interstitialFactory,
                    dynamicParameters = interstitialParameters,
                    consentModule = adsConsent,
                    adPreferences = adPreferencesDataSource,
                    paidEventListener = this,
                    interstitialEvents = interstitialEvents
                )

            } else {
                InterstitialWrapper(
                    appOpenAffectsInterstitials = useAppOpenAffectsInterstitials,
                    factory = useCase.interstitialFactory,
                    dynamicParameters = interstitialParameters,
                    consentModule = adsConsent,
                    adPreferences = adPreferencesDataSource,
                    paidEventListener = this,
                    interstitialEvents = interstitialEvents
                )
            }
        }

        // Called on every consented onCreate, on a new or an existing waterfall alike.
        interstitialWaterfall!!.onCreate()
    }

    /**
     * Built once and reused; onCreate is forwarded each time, as for interstitials.
     */
    private fun initBanners(adsConsent: AdsConsent) {
        if (bannerWaterfall == null) {
            bannerWaterfall = BannerWrapper(
                waterfallName = "normal",
                factory = useCase.bannerFactory,
                dynamicParameters = bannerParameters,
                consentModule = adsConsent,
                paidEventListener = this
            )
        }

        bannerWaterfall!!.onCreate()
    }

    /**
     * Unlike the normal banner, no onCreate is forwarded here; it is only started and stopped
     * through startMrecBanners and stopMrecBanners.
     */
    private fun initMrecBanners(adsConsent: AdsConsent) {
        if (mrecBannersWaterfall == null) {
            // Shares bannerParameters, so both banner waterfalls use the same restart time.
            mrecBannersWaterfall = BannerWrapper(
                waterfallName = "MREC",
                factory = useCase.mrecBannerFactory,
                dynamicParameters = bannerParameters,
                consentModule = adsConsent,
                paidEventListener = this
            )
        }
    }

    /**
     * Only constructed; callers reach it through nativeWrapper.
     */
    private fun initNatives() {
        if (nativeWaterfall == null) {
            nativeWaterfall = NativeWrapper(
                nativeAdsFactory = useCase.nativeAdsFactory,
                paidEventListener = this
            )
        }
    }

    /**
     * Only the first call builds the waterfall; every call reapplies the current remote app-open
     * settings.
     */
    private fun initAppOpenAds(
        application: Application,
        adsConsent: AdsConsent
    ) {
        if (appOpenAdsWaterfall == null) {
            val useAppOpenAffectsInterstitials = useAppOpenAffectsInterstitials()
            // The sessions count is read inside the lambda, so each call sees the current value
            // rather than a copy.
            val appUsageTrackerModule = MyApplication.instance.appUsageTrackerModule

            appOpenAdsWaterfall = AppOpenAdsWrapper(
                factory = useCase.appOpenAdsFactory,
                affectsInterstitials = useAppOpenAffectsInterstitials,
                consentModule = adsConsent,
                adPreferences = adPreferencesDataSource,
                getSessionsCounter = { appUsageTrackerModule.sessionsCount },
                application = application,
                paidEventListener = this,
                appOpenEvents = appOpenEvents
            )
            // For a free user initRemoteConfig has already set the listener earlier in onCreate,
            // so this fetch can run. For a paid user the listener is null and this does nothing.
            remoteConfigFetch()
        }

        // Pushes whatever values are active now; a later completed fetch pushes again through the
        // listener.
        updateAppOpenState()
    }

    // ~~~ State management

    @Synchronized
    fun onCreate(activity: Activity) {
        // Counted even without consent, so onDestroy stays balanced and onCmpConsentChanged can
        // replay the call.
        createdCount++
        state = State.INITIALIZED
        consentActivity = WeakReference(activity)
        // Only onStart knows the container, so a stale one from an earlier screen is dropped here.
        consentBannerContainer = null

        if (needsUserConsent) { //nothing to do
            Timber.d("AdManager.onCreate(), we need user consent")
            return
        }

        Timber.d("AdManager.onCreate(), we have consent")

        // SDK init and reporter creation are tied to the first consented onCreate, not to inject.
        if (!initializedSDKs) {
            initializedSDKs = true
            useCase.initAdSdks()

            reportAnalyticsLtv = ReportAnalyticsLtvUseCase(
                analyticsManager = application.analyticsManager,
                adPreferencesDataSource = adPreferencesDataSource,
                impl = CrashReporterImpl
            )
        }

        val adsConsent = application.adsConsent //this should have computed values

        initInterstitials(adsConsent)
        initBanners(adsConsent)
        initMrecBanners(adsConsent)
        initNatives()

        // The state was just set to INITIALIZED, so this is the free-tier check; paid users never
        // start remote config here.
        if (isInitialized) {
            initRemoteConfig()
        }

        // Shadows the injected field; the app-open waterfall gets the activity's Application.
        val application = activity.application
        initAppOpenAds(application, adsConsent)
    }

    @Synchronized
    fun onStart(activity: Activity, bannerContainer: ViewGroup?) {
        // Counted before the consent check for the same balancing reason as createdCount.
        startedCount++
        state = State.RUNNING
        consentActivity = WeakReference(activity)
        // A null container is wrapped too; the replay in onCmpConsentChanged then passes null and
        // banners are skipped.
        consentBannerContainer = WeakReference(bannerContainer)

        if (needsUserConsent) {
            return
        }

        // The state was just set to RUNNING, so this fails only for a non-free user, whose
        // container is hidden.
        if (!isRunning) {
            bannerContainer?.visibility = View.GONE //hide banner container
            return
        }

        interstitialWaterfall?.onStart(activity)

        if (bannerContainer != null) {
            bannerContainer.visibility = View.VISIBLE //show banner container
            bannerWaterfall?.onStart(activity, bannerContainer)
        }

        // Throttled and does nothing until remote config was initialised in onCreate.
        remoteConfigFetch()
    }

    @Synchronized
    fun onStop() {
        // Only the last started screen stopping pauses interstitials and banners; earlier stops
        // just lower the count.
        startedCount--
        if (startedCount > 0) {
            return
        }

        // Set before the consent check so the state is correct for a later replay.
        state = State.INITIALIZED

        if (needsUserConsent) {
            return
        }

        interstitialWaterfall?.onStop()
        bannerWaterfall?.onStop()
    }

    @Synchronized
    fun onDestroy() {
        // Only the last created screen being destroyed tears down ads.
        createdCount--
        if (createdCount > 0) {
            return
        }

        // The MREC and native waterfalls survive this, as does the LTV reporter made with the
        // SDKs. Only interstitials, banners and app-open are destroyed and rebuilt on the next
        // onCreate.
        state = State.NOT_INITIALIZED
        // No screen remains, so a later consent change has no activity to replay on.
        consentActivity = null

        // Without consent nothing was started, so nothing needs destroying.
        if (needsUserConsent) return

        interstitialWaterfall?.onDestroy()
        interstitialWaterfall = null
        bannerWaterfall?.onDestroy()
        bannerWaterfall = null
        appOpenAdsWaterfall?.onDestroy()
        appOpenAdsWaterfall = null
    }

    @Synchronized
    fun startMrecBanners(activity: Activity, bannerContainer: ViewGroup) {
        // Skipped while consent is needed, because the MREC waterfall may not exist yet.
        if (needsUserConsent) {
            return
        }

        // Starts only while some screen is started. stopMrecBanners has no such state check.
        if (state == State.RUNNING) {
            mrecBannersWaterfall?.onStart(activity, bannerContainer)
        }
    }

    @Synchronized
    fun stopMrecBanners() {
        if (needsUserConsent) {
            return
        }

        mrecBannersWaterfall?.onStop()
    }

    // ~~~ Ad display and utilities

    fun canLoadInterstitials(): Boolean {
        // False when gated or when no interstitial waterfall exists yet; otherwise the waterfall
        // decides.
        if (!isRunning || needsUserConsent) return false
        return interstitialWaterfall?.canLoadInterstitials() ?: false
    }

    fun showInterstitial() {
        // Silently ignored when gated; callers get no signal that nothing was shown.
        if (!isRunning || needsUserConsent) return
        interstitialWaterfall?.showInterstitial()
    }

    /**
     * False whenever the manager is gated, even if an earlier waterfall instance was showing.
     */
    fun isShowingAppOpen(): Boolean =
        isAtLeastInitialized && !needsUserConsent && (appOpenAdsWaterfall?.isShowing() ?: false)

    /**
     * Allowed once created (not only when started), so loading can begin before the screen is
     * visible.
     */
    fun preloadAppOpen() {
        if (needsUserConsent || !isAtLeastInitialized) return
        appOpenAdsWaterfall?.loadAd()
    }

    /**
     * Returns the waterfall's result, or false when gated or when no app-open waterfall exists.
     */
    fun showAppOpen(activity: Activity, adIsLoadingScreenShown: Boolean): Boolean {
        if (!isAtLeastInitialized || needsUserConsent) return false
        return appOpenAdsWaterfall?.showAdIfAvailable(activity, adIsLoadingScreenShown) ?: false
    }

    /**
     * Checks consent and whether the waterfall exists, then defers to its enabled setting pushed
     * by updateAppOpenState; it has no free-tier check.
     */
    fun isAppOpenEnabled(): Boolean {
        if (needsUserConsent) return false
        return appOpenAdsWaterfall?.isEnabled() ?: false
    }

    /**
     * Reads the consent module directly, so it can differ from the cached flag until
     * onCmpConsentChanged runs.
     */
    fun needsConsent() = checkNeedsConsent()

    /**
     * LTV reporting runs first, then the external listener; either may be absent.
     */
    override fun onPaidEvent(type: PaidAdType, value: PaidAdValue) {
        reportAnalyticsLtv?.invoke(type, value)
        onPaidEventListener?.onPaidEvent(type, value)
    }

    /**
     * Public way to access user LTV value
     */
    val userLTV get() = adPreferencesDataSource.analyticsLtv

    // ~~~ Interstitial events

    @get:Synchronized
    @set:Synchronized
    var interstitialEvents: InterstitialEvents = object : InterstitialEvents {
        // The default handlers ignore all events. Because initInterstitials passes the current
        // object at construction, a replacement assigned later reaches only waterfalls built
        // afterwards.
        override fun onLoadStart() {
            // NO-OP
        }

        override fun onDisplayed() {
            // NO-OP
        }

        override fun onShowFailed() {
            // NO-OP
        }
    }

    // ~~~ Interstitial parameters

    private val interstitialParameters = object : InterstitialDynamicParameters {

        // Value is in seconds; it falls back to 90 when neither a remote nor an in-app default
        // value exists.
        private fun getFirebaseTimeBetweenInterstitials(): Long {
            val default = 90L
            val config = remoteConfig.getValue("constant_time_between_interstitial")
            return when (config.source) {
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                    config.asLong()
                }

                else -> default
            }
        }

        // Read as a Long and narrowed to Int; it falls back to 3 interactions.
        override fun getClicksNeededForZappingInterstitial(): Int {
            val default = 3L
            val config = remoteConfig.getValue("interactions_between_interstitials")
            return when (config.source) {
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                    config.asLong()
                }

                else -> default
            }.toInt()
        }

        // Config holds seconds; the fallback is 600 s, so the result is 600000 ms.
        override fun getTimeToFirstInterstitialMillis(): Long {
            return remoteConfig.getValue("time_to_first_interstitial")
                .let {
                    when (it.source) {
                        FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                            it.asLong()
                        }

                        else -> TimeUnit.MINUTES.toSeconds(10L)
                    }
                } * 1000
        }

        // Example with the 90 s fallback: 9 sessions gives log10(10)=1 and 90 s, clamped to 120000
        // ms. 1 session gives log10(2)≈0.301 and 299 s, or 299000 ms. 0 sessions divides by
        // log10(1)=0, and the infinite result rounds to Long.MAX_VALUE and clamps to 300000 ms.
        override fun getVariableTimeBetweenInterstitialsMillis(): Long {
            // The remote value is in seconds (90 by default)
            // and is divided by the logarithm of the sessions count
            val divider = (MyApplication.instance.appUsageTrackerModule.sessionsCount + 1).toDouble()
            val logarithm = log10(divider)

            // Rounded, clamped to 120..300 seconds and converted to millis
            val millis = (getFirebaseTimeBetweenInterstitials() / logarithm)
                .roundToLong()
                .coerceIn(120L..300L) * 1000L

            return millis
        }

        // Trimmed, then only the listed spellings are recognised; any other text, including other
        // letter cases, falls back to OR.
        override fun getClicksAndTimeCombination(): InterstitialsCombinationRule {
            val default = InterstitialsCombinationRule.OR
            val config = remoteConfig.getValue("ADS_RULE_CLICKS_AND_TIME")
            return when (config.source) {
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                    val stringValue = config.asString()
                    when (stringValue.trim()) {
                        "AND", "and", "E", "e" -> InterstitialsCombinationRule.AND
                        "OR", "or", "OU", "ou" -> InterstitialsCombinationRule.OR
                        else -> InterstitialsCombinationRule.OR
                    }
                }

                else -> default
            }
        }

        // Seconds to millis; the fallback of 180 gives 180000 ms, and a negative value becomes 0.
        override fun getFixedTimeBetweenInterstitialsMillis(): Long =
            remoteConfig.getValue("NEW_TIME_BETWEEN_INTERSTITIALS")
                .let {
                    when (it.source) {
                        FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                            runCatching { it.asLong() }.getOrDefault(180L)
                        }

                        else -> 180L
                    }.coerceAtLeast(0L) * 1000L
                }

        // Already in millis; an unreadable value is recorded to Crashlytics and falls back to one
        // day (86400000 ms).
        override fun testWaterfallTimeoutMillis(): Long = remoteConfig
            .getValue("TEST_INTERSTITIALS_TIMEOUT_MILLIS")
            .let {
                when (it.source) {
                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                        runCatching { it.asLong() }
                            .onFailure { error -> FirebaseCrashlytics.getInstance().recordException(error) }
                            .getOrDefault(TimeUnit.DAYS.toMillis(1))
                    }

                    else -> TimeUnit.DAYS.toMillis(1)
                }
            }
    }

    // ~~~ Banner parameters

    private val bannerParameters = object : BannerDynamicParameters {
        // Seconds to millis; the fallback is 120 s, so 120000 ms between banner restarts.
        override fun getRestartTimeMillis(): Long {
            return remoteConfig.getValue("HUAWEI_RESTART_BANNER_SECONDS")
                .let {
                    when (it.source) {
                        FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                            it.asLong()
                        }

                        else -> TimeUnit.MINUTES.toSeconds(2L)
                    }
                } * 1000
        }
    }

    /**
     * Does nothing while no app-open waterfall exists; called after creation and after every
     * completed fetch.
     */
    private fun updateAppOpenState() {
        val config = remoteConfig
        appOpenAdsWaterfall?.updateRemoteParameters(
            isEnabled = remoteIsAppOpenEnabled(),
            parameters = AppOpenRemoteParameters.parse(config.getString("APP_OPEN_PARAMS"))
        )
    }

    // ~~~ Events

    private val appOpenEvents = object : AppOpenEvents {
        // Lets the interstitial waterfall, when present, account for an app-open ad having been
        // shown.
        override fun onShowSuccess() {
            interstitialWaterfall?.onAppOpenDisplayed()
        }
    }

}
