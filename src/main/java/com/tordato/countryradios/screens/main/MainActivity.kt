/*
 * Ties the main screen to the ad manager, consent and the player. A lifecycle observer forwards
 * create, start, stop and destroy to AdManager, and on destroy it drops the consent listener and
 * the player connection. Consent changes, and a preload that needs no consent, also reach
 * AdManager. play connects to MediaService2 on the first tap, holds the media id until the
 * connection is ready and feeds the controller's callbacks into playerState, whose playing updates
 * trigger the second data collection dialog. Menu items open fragments over the main content
 * through openScreen.
 */
package com.tordato.countryradios.screens.main

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.garlano.coreprovider.consent.CmpConsentResult
import com.garlano.coreprovider.consent.listeners.AdsCmpListener
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.screens.common.UiPlayerState
import com.tordato.countryradios.screens.datacollection.DataCollectionWarningRemote
import com.tordato.countryradios.screens.favoritesrecents.FavoritesRecentsFragment
import com.tordato.countryradios.screens.preferences.PreferencesFragment
import com.tordato.countryradios.screens.regions.RegionsListFragment
import com.tordato.countryradios.screens.reorderfavorites.ReorderFavoritesFragment
import radio.serbia.R

/**
 * The main screen, opened by SplashActivity with the launch intent's data and extras. It runs the
 * ad lifecycle with its banner container and asks for consent when the preloaded consent info
 * says it is needed; a consent given there, or a preload that needs none (outside the EEA),
 * starts the ads late. Its content is the stations home (StationsFragment, in activity_main); the
 * other screens open over it, and play hands a tapped station or episode to the player.
 */
class MainActivity : AppCompatActivity() {

    /**
     * The CMP path and the legacy consent path end in the same AdManager call, so AdManager hears
     * of a change whichever path made it.
     */
    private val cmpListener = object : AdsCmpListener {
        override fun onCmpConsentChanged(hasConsent: Boolean, confirmResult: CmpConsentResult) {
            AdManager.onCmpConsentChanged()
        }

        override fun onLegacyConsentChanged(didOrDidNotConsent: Boolean) {
            AdManager.onCmpConsentChanged()
        }
    }

    /** The connection to the player, made at the first tap; a media id waits here until it connects. */
    private var player: MyMediaBrowserConnection? = null
    /**
     * Only the latest tap's id is kept: when two taps come before the connection is ready, only
     * the second plays.
     */
    private var pendingMediaId: String? = null

    /** What the player has and whether it plays, once the first tap connected to it. */
    val playerState = MutableLiveData<UiPlayerState.Current>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Looked up once and captured by the observer, which hands it to AdManager on every start.
        val bannerContainer = findViewById<ViewGroup>(R.id.banner_container)
        val consent = MyApplication.getInstance().adsConsent
        // Added here and removed in the observer's onDestroy, so the listener lives exactly as
        // long as this activity.
        consent.addCmpListener(cmpListener)

        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                AdManager.onCreate(this@MainActivity)
            }

            override fun onStart(owner: LifecycleOwner) {
                // Runs on every return to the foreground, not only on the first start.
                AdManager.onStart(this@MainActivity, bannerContainer)
            }

            override fun onStop(owner: LifecycleOwner) {
                AdManager.onStop()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                AdManager.onDestroy()
                consent.removeCmpListener(cmpListener)
                // Only a connection that play has made exists to be closed.
                player?.disconnect()
            }
        })

        consent.whenPreloadFinished { _, _, needsConsent ->
            if (needsConsent && !isFinishing) {
                // runOnUiThread puts the popup on the main thread, whatever thread reports the
                // preload.
                runOnUiThread { consent.loadAndShowConsentPopup(this, false) }
            } else {
                // No consent to ask (outside the EEA): AdManager, which read the consent before it
                // was known, is told as after a form, once this screen's lifecycle has reached it.
                window.decorView.post { AdManager.onCmpConsentChanged() }
            }
        }
        // Called on each creation of this activity, including recreation after a configuration
        // change.
        DataCollectionWarningRemote.showDynamicDialog(this, 1)
        // The after-play version waits for the player to report that what play handed on plays.
        playerState.observe(this) { if (it.isPlaying) DataCollectionWarningRemote.showDynamicDialog(this, 2) }
    }

    /**
     * Back from the background (no other screen of the app, such as a full screen ad, stayed
     * started meanwhile): an app-open ad, when its remote parameters show one on resume in this
     * session.
     */
    override fun onRestart() {
        super.onRestart()
        val app = MyApplication.getInstance()
        // With no app-open parameters loaded, no ad is shown.
        val parameters = AdManager.appOpenParameters ?: return
        // With showOnResumeAfterSession at 3, sessions 1 and 2 show no ad, and each qualifying
        // resume from session 3 on shows one.
        if (app.startedActivities == 0 && parameters.isEnabledShowOnResume &&
            app.appUsageTrackerModule.sessionsCount >= parameters.showOnResumeAfterSession
        ) {
            AdManager.showAppOpen(this, true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, R.id.menu_favorites, 0, R.string.TRANS_HOME_HEADER_FAVORITES)
        menu.add(0, R.id.menu_reorder_favorites, 0, R.string.screens_reorder_favorites)
        menu.add(0, R.id.menu_regions, 0, R.string.TRANS_DRAWER_ROW_LOCAL_REGIONS)
        // Settings has no id; its own click listener handles it and returns true, so
        // onOptionsItemSelected never sees it.
        menu.add(R.string.TRANS_SETTINGS).setOnMenuItemClickListener { openPreferences(); true }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_favorites -> openScreen(FavoritesRecentsFragment())
            R.id.menu_reorder_favorites -> openScreen(ReorderFavoritesFragment())
            R.id.menu_regions -> openScreen(RegionsListFragment())
            else -> return super.onOptionsItemSelected(item)
        }
        // Reached only for the three known ids; every other item goes to the superclass.
        return true
    }

    fun openPreferences() = openScreen(PreferencesFragment.newInstance(R.xml.preferences))

    /**
     * Hands a station or an episode to the player (MediaService2) by its media id. Each is a zap,
     * which AdManager's interstitial counts to show one.
     */
    fun play(item: UserSelectable) {
        // Called on every tap before anything plays, whether or not the player is connected.
        AdManager.showInterstitial()
        val controller = player?.mediaController
        // A connected controller plays at once, and nothing is held back.
        if (controller != null) {
            controller.transportControls.playFromMediaId(item.mediaID, null)
            return
        }
        pendingMediaId = item.mediaID
        // The connection is built once and reused; connect() is called on every tap that finds no
        // controller yet.
        val connection = player ?: MyMediaBrowserConnection(this, MediaService2::class.java).apply {
            setConnectionListener(object : MyMediaBrowserConnection.ConnectionListener {
                override fun onConnected(mediaController: MediaControllerCompat) {
                    // Plays the id held since the tap, then clears it so that it plays only once.
                    pendingMediaId?.let { mediaController.transportControls.playFromMediaId(it, null) }
                    pendingMediaId = null
                }

                override fun onDisconnected() {}
            })
            addMediaControllerListener(object : MyMediaBrowserConnection.DataListener {
                override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                    // Keeps the last media id and updates only whether it plays; buffering or
                    // paused count as not playing.
                    playerState.value = UiPlayerState.Current(playerState.value?.mediaId, state?.state == PlaybackStateCompat.STATE_PLAYING)
                }

                override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
                    val mediaId = MediaServiceMediaId.fromMediaId(metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                    // Keeps the last playing flag and updates only the media id; before any
                    // playback state arrives, the flag is false.
                    playerState.value = UiPlayerState.Current(mediaId, playerState.value?.isPlaying == true)
                }
            })
            // Stored inside apply, so the listeners above are attached before any later tap can
            // reuse the connection.
            player = this
        }
        connection.connect()
    }

    /** Shows a screen over the main one; Back returns. */
    fun openScreen(fragment: Fragment) {
        // Added rather than replaced, so the stations home stays underneath with its state.
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
    }
}
