/*
 * Shows the splash layout, starts app initialisation through SplashPresenter and then hands off to
 * MainActivity, sometimes showing an app-open ad first. openMainActivity waits for two flags: the
 * activity must be resumed (set in onResume, cleared in onPause), and the presenter must have
 * reported completion through startFinished. Whichever of those two events comes last triggers the
 * hand-off. When no ads consent is needed, a lifecycle observer forwards create, start, stop and
 * destroy to AdManager. A performance trace runs from creation until a direct hand-off.
 */
package com.tordato.countryradios.screens.splash

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.utils.NotificationChannelsHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.main.MainActivity
import com.google.firebase.perf.metrics.Trace
import com.squareup.picasso.Picasso

import java.util.concurrent.atomic.AtomicReference

import radio.serbia.R

import timber.log.Timber

class SplashActivity : AppCompatActivity(), SplashPresenter.SplashView {

    private var presenter: SplashPresenter? = null
    /**
     * Set by startFinished and never cleared; it is one of the two conditions openMainActivity
     * waits for.
     */
    private var mInitTaskFinished = false
    /**
     * True only between onResume and onPause, so the hand-off never starts while the activity is
     * in the background.
     */
    private var mShouldOpenMainActivity = false
    /**
     * Once an app-open ad has been shown here, later calls to openMainActivity skip the ad and go
     * straight to MainActivity.
     */
    private var appOpenDisplayed: Boolean = false
    /**
     * True when the activity is recreated from saved state; then the observer does not preload the
     * app-open ad.
     */
    private var ignoreAppOpen: Boolean = false
    /**
     * Holds the running trace, or null once it was dropped in onStop or after an ad, or if
     * creating it failed; only the direct hand-off stops it.
     */
    private val screenTrace = AtomicReference<Trace>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_cr)

        // getIntExtra never returns null, so this block always runs; a non-zero position takes
        // precedence over the listen flag.
        intent?.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0)?.let { position ->
            if (position != 0) {
                // Cancels Picasso requests under this tag and removes notification 1110 before
                // logging the tapped position.
                Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS")
                val notificationManager = NotificationManagerCompat.from(this)
                notificationManager.cancel(1110)
                MyApplication.getInstance().analyticsManager.clickedSuggestionsNotificationPlayable(position)
            } else if (intent?.getBooleanExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", false) == true) {
                MyApplication.getInstance().analyticsManager.clickedSuggestionsNotificationListen()
            }
        }

        ignoreAppOpen = savedInstanceState != null

        val instance = MyApplication.getInstance()
        instance.adsConsent.preloadConsentInfo(this)

        presenter = SplashPresenter(
            this,
            MyApplication.getInstance(),
            CountryRadiosApplication.getInstance().uiRemoteConfig,
        )

        // Failures creating or starting the trace are ignored, which leaves screenTrace null.
        runCatching {
            val trace = Trace.create("SPLASH_DURATION_NO_ADS")
            trace.start()
            screenTrace.set(trace)
        }

        NotificationChannelsHelper.initializeNotificationChannels(this)

        val consent = MyApplication.getInstance().adsConsent
        // The AdManager lifecycle forwarding is registered only when no user consent is needed.
        if (!consent.needsUserConsent()) {
            this.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    with(AdManager) {
                        onCreate(this@SplashActivity)
                        if (!ignoreAppOpen && isAppOpenEnabled()) {
                            val sessionsCount = MyApplication.getInstance().appUsageTrackerModule.sessionsCount
                            val parameters = appOpenParameters
                            // Preloads when either threshold is reached. For example, with 3
                            // sessions, showOnSplashAfterSession 5 and showOnResumeAfterSession 2,
                            // the ad is preloaded, but openMainActivity will not show it because
                            // that check uses only the splash threshold.
                            if (parameters != null &&
                                (sessionsCount >= parameters.showOnSplashAfterSession ||
                                    sessionsCount >= parameters.showOnResumeAfterSession)
                            ) {
                                preloadAppOpen()
                            }
                        }
                    }
                }

                override fun onResume(owner: LifecycleOwner) {
                }

                override fun onPause(owner: LifecycleOwner) {
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    AdManager.onDestroy()
                }

                override fun onStart(owner: LifecycleOwner) {
                    AdManager.onStart(this@SplashActivity, null)
                }

                override fun onStop(owner: LifecycleOwner) {
                    AdManager.onStop()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter = null
    }

    override fun onPause() {
        super.onPause()
        mShouldOpenMainActivity = false
    }

    override fun onResume() {
        super.onResume()
        mShouldOpenMainActivity = true

        // Covers the case where initialisation finished while the activity was paused.
        openMainActivity()
    }

    override fun onStart() {
        super.onStart()
        // presenter is set in onCreate and cleared only in onDestroy, so it is non-null here. If
        // an earlier start already succeeded, startFinished is called on the presenter's view at
        // once instead of starting again.
        presenter!!.run {
            if (this.startSuccess) {
                // already inited - do not create new one
                view.startFinished()
            } else {
                startApp()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Pending presenter work is cancelled; onStart starts it again while startSuccess is still
        // false.
        presenter!!.cancelRequests()
        // Drops the trace without stopping it.
        screenTrace.set(null)
    }

    fun openMainActivity() {
        if (!mShouldOpenMainActivity) {
            Timber.d("mShouldOpenMainActivity is false")
        } else if (!mInitTaskFinished) {
            Timber.d("task did not finish yet")
        } else {
            // An ad is shown only if parameters exist, the session count reaches
            // showOnSplashAfterSession and showAppOpen returns true. In that case the method
            // returns without opening MainActivity and leaves the trace unstopped.
            if (!appOpenDisplayed) {
                val sessionsCount = MyApplication.getInstance().appUsageTrackerModule.sessionsCount
                with(AdManager) {
                    val parameters = appOpenParameters
                    if (parameters != null &&
                        sessionsCount >= parameters.showOnSplashAfterSession &&
                        showAppOpen(this@SplashActivity, false)
                    ) {
                        screenTrace.set(null)
                        appOpenDisplayed = true
                        return
                    }
                }
            }

            val mainActivityIntent = Intent(this, MainActivity::class.java).apply {
                // keep data (e.g. deep-linking) to start MainActivity correctly
                intent?.data?.let { data = it }
                intent?.extras?.let { putExtras(it) }
            }

            // getAndSet stops the trace at most once, and errors from stop are ignored.
            runCatching { screenTrace.getAndSet(null)?.stop() }
            startActivity(mainActivityIntent)
            // Finishing removes the splash from the back stack, so Back does not return to it.
            finish()
        }
    }

    override fun startFinished() {
        // Called when initialisation is done; this opens MainActivity now if the activity is
        // resumed.
        mInitTaskFinished = true

        openMainActivity()
    }
}
