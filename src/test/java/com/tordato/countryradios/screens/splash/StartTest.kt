/*
 * Checks the launch path from the launcher entry through SplashActivity to MainActivity and holds
 * helpers that other tests reuse. awaitStarted pumps the main looper until an activity has started
 * another; SplashAdsRulesTest relies on it for every splash it builds. launchMain and the test
 * both set the API base URL property before the splash runs and keep the server open until
 * MainActivity is set up. bindPlayer routes the app's bindService calls for MediaService2 to one
 * created service.
 */
package com.tordato.countryradios.screens.splash

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.standin.MyTunerServerStandIn
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The start job: the manifest's Application, then SplashActivity's init task, then MainActivity
 * with the launch intent's data and extras.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashOpensMainActivityWithTheLaunchIntent() {
        // use closes the server only after MainActivity has been set up, so every request of the
        // start happens while it is open.
        MyTunerServerStandIn("start").use { server ->
            System.setProperty(API.BASE_URL_PROPERTY, server.baseUrl())
            // The runner builds the Application declared in the manifest, and MyApplication's
            // singleton must be that same instance.
            val application = RuntimeEnvironment.getApplication()
            assertTrue(application is CountryRadiosApplication)
            assertSame(application, MyApplication.getInstance())

            // This is the intent a home-screen tap would send. Deep-link data and an extra are
            // added to check that both are forwarded.
            val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
                .setData(Uri.parse("radioserbia://radio/7"))
                .putExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", true)
            // The launcher entry must resolve to SplashActivity, not MainActivity.
            assertEquals(SplashActivity::class.java.name, launch.component!!.className)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()

            val main = awaitStarted(splash)
            assertEquals(MainActivity::class.java.name, main.component!!.className)
            assertEquals(launch.data, main.data)
            assertTrue(main.getBooleanExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", false))
            // The splash finishes itself after handing over.
            assertTrue(splash.isFinishing)
            // MainActivity is built from the forwarded intent, so its start with that data and
            // extra must also run through.
            Robolectric.buildActivity(MainActivity::class.java, main).setup()
        }
    }

    companion object {
        /** Runs the main looper until the activity starts another one (the init task runs on IO). */
        fun awaitStarted(activity: android.app.Activity): Intent {
            // Polls for up to 60 seconds in 20 ms steps. The first started intent is returned and
            // consumed, since nextStartedActivity takes it off the shadow's list.
            val deadline = System.currentTimeMillis() + 60_000
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(activity).nextStartedActivity?.let { return it }
                Thread.sleep(20)
            }
            // A timeout becomes a failed assertion that names the activity.
            throw AssertionError("${activity.javaClass.simpleName} started nothing")
        }

        /** The user opens the app: SplashActivity (its init task against the API stand-in), then MainActivity; the splash closes. */
        fun launchMain(): ActivityController<MainActivity> = MyTunerServerStandIn("launch").use { server ->
            System.setProperty(API.BASE_URL_PROPERTY, server.baseUrl())
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
            // The splash is destroyed only after MainActivity is set up, and the server stays open
            // until this expression returns.
            Robolectric.buildActivity(MainActivity::class.java, awaitStarted(splash.get())).setup().also { splash.pause().stop().destroy() }
        }

        /** MediaService2 answers the app's connections to the player, as the system binds it. */
        fun bindPlayer(): MediaService2 = Robolectric.buildService(MediaService2::class.java).create().get().also {
            val app = MyApplication.getInstance()
            // The binder comes from onBind with the media-browser action, the one a MediaBrowser
            // connection requests. Registering it for MediaService2's component sends later
            // bindService calls from the app to this one service instance.
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java), it.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        }
    }
}
