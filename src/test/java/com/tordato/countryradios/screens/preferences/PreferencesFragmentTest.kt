/*
 * Opens PreferencesFragment inside MainActivity and checks what each setting shows and does. This
 * covers the rows an unpaid user gets, the country list, the alarm and sleep timer dialogs and the
 * keys they write, the exact-alarm permission path, the privacy and support rows, equalizer
 * presets after a purchase, and the consent, battery, clock mode and night mode rows. Each test
 * calls startMain before openSettings, since both openSettings and tearDown need the activity
 * controller. Stored values are read back from the default shared preferences file. tearDown
 * destroys the activity and resets the consent region and night mode, which are global across
 * tests.
 */
package com.tordato.countryradios.screens.preferences

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.service.media.MediaBrowserService
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import com.garlano.ituner.utils.Utils
import com.google.android.ump.StandInConsentServer
import com.iabtcf.encoder.TCStringEncoder
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.PicassoProvider
import com.tordato.countryradios.CountryRadiosApplication
import com.garlano.ituner.preference.ExpandableListPreference
import com.tordato.countryradios.preference.alarm.AlarmPreference
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreference
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import radio.serbia.R
import java.time.Instant

// A tall screen, so that every preference row is bound as the user would scroll to it
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class PreferencesFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * packageName plus "_preferences" is the default preferences file, where the preference screen
     * stores its values.
     */
    private val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
    /**
     * Set by startMain; a test that skips it makes tearDown fail on an uninitialized property.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity: MainActivity get() = controller.get()
    /**
     * Reassigned by each openSettings call, so lookups use the newest fragment.
     */
    private lateinit var fragment: PreferencesFragment

    @After
    fun tearDown() {
        // A destroyed activity leaves AppCompat's list of delegates that a night-mode change recreates
        controller.pause().stop().destroy()
        // Both are process-wide state that outlives the activity, so they are reset for the next
        // test.
        StandInConsentServer.setUserInsideEea(false)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private fun startMain() {
        // Android starts the manifest's PicassoProvider before the app; Robolectric leaves it to the test
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The fragment connects to the playback service; Robolectric hands on the service's own binder
        val service = Robolectric.setupService(MediaService2::class.java)
        // Any bind to the MediaService2 component now receives the binder of the service built
        // above.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
                service.onBind(Intent(MediaBrowserService.SERVICE_INTERFACE)))
        // setup() takes the activity through create, start, resume and visible before settings are
        // opened.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun openSettings() {
        activity.openPreferences()
        // Draining the looper commits the transaction, so the fragment exists before it is looked
        // up; last() picks the newest when settings were opened before.
        ShadowLooper.idleMainLooper()
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<PreferencesFragment>().last()
    }

    /**
     * Preference keys are string resources, so lookups and stored values go through getString.
     */
    private fun key(res: Int) = activity.getString(res)
    /**
     * Returns null when the screen has no row for the key, which the unpaid-user test relies on.
     */
    private fun <T : Preference> pref(res: Int) = fragment.findPreference<T>(key(res))

    private fun tap(preference: Preference) {
        // The looper is drained afterwards so that dialogs and stored values caused by the click
        // are in place.
        preference.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Preference dialogs are found by fragment tag. "preference.dialog" is the default here, and
     * the equalizer list passes the androidx tag instead.
     */
    private fun openDialog(tag: String = "preference.dialog") =
            (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog

    private fun AlertDialog.confirm() {
        // Pressing the positive button stores the value; draining the looper lets the summary or
        // widget text update before assertions.
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    private inline fun <reified T : View> View.find(): T? = find(T::class.java)

    /**
     * Depth-first search of the view tree, including the view itself, for the first view of the
     * given type; used to reach pickers and web views inside dialog windows.
     */
    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    @Test
    fun settingsOpenFromMainActivityWithoutThePaidOnlyItemsWhileUnpaidAndBillingOff() {
        startMain()
        openSettings()

        assertNotNull(pref(R.string.pref_key_alarm_custom_widget))
        assertNotNull(pref(R.string.pref_key_sleep_timer_custom_widget))
        assertNotNull(pref(R.string.pref_key_default_country))
        assertEquals("1.0", pref<Preference>(R.string.pref_key_app_version)!!.summary)
        // Equalizer presets are for paid users only; buy pro needs billing, off without a licence key
        assertNull(pref(R.string.pref_key_eq))
        assertNull(pref(R.string.pref_key_buy_pro))
        // Clock mode is off in the remote config by default
        assertNull(pref(R.string.pref_key_clock_mode))
    }

    @Test
    fun defaultCountryListShowsFlagsAndStoresTheTappedCountry() {
        startMain()
        openSettings()

        tap(pref(R.string.pref_key_default_country)!!)
        val countries = openDialog().listView
        assertEquals(1, countries.adapter.count) // the bundled catalogue lists Serbia only
        val flag = countries.adapter.getView(0, null, countries).findViewById<ImageView>(R.id.iv_icon)!!
        // createdFromResId shows the flag drawable was loaded from country_rs.
        assertEquals(R.drawable.country_rs, shadowOf(flag.drawable).createdFromResId)
        // A null view still fires the list's item listener for position 0.
        countries.performItemClick(null, 0, 0)
        ShadowLooper.idleMainLooper()
        // The stored value is the country code, while the summary shows the country name.
        assertEquals("rs", prefs.getString(key(R.string.pref_key_default_country), null))
        assertEquals("Serbia", pref<Preference>(R.string.pref_key_default_country)!!.summary)
    }

    @Test
    fun alarmTimeStationAndSleepTimerDurationDialogsStoreUnderTheKeysTheirUsersRead() {
        // Without this the alarm switch turns itself back off, as the permission test below shows.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        startMain()
        openSettings()
        val alarm = pref<AlarmPreference>(R.string.pref_key_alarm_custom_widget)!!
        // Turning the alarm on must enable the station row checked next.
        alarm.binding.alarmOnOff.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(pref<Preference>(R.string.pref_key_alarm_radio)!!.isEnabled)

        alarm.binding.alarmTime.performClick()
        ShadowLooper.idleMainLooper()
        val timeDialog = openDialog()
        // The time is set on the picker found in the dialog window; confirming stores the
        // zero-padded text 07:30 and shows it on the widget.
        timeDialog.window!!.decorView.find<TimePicker>()!!.apply { hour = 7; minute = 30 }
        timeDialog.confirm()
        assertEquals("07:30", prefs.getString(key(R.string.pref_key_alarm_time), null))
        assertEquals("07:30", alarm.binding.alarmTime.text.toString())

        // A new favorite reaches the alarm's station list through the user-selected event
        val session = MyApplication.instance.daoSession
        UserSelectedEntityQueries.createFavoriteAndSync(app, session, Radio.get(session, 1)!!)
        ShadowLooper.idleMainLooper()
        tap(pref(R.string.pref_key_alarm_radio)!!)
        val list = openDialog().findViewById<ExpandableListView>(R.id.lvExp)!!
        assertEquals(2, list.expandableListAdapter.groupCount) // last played, favorites
        // getPackedPositionForChild(1, 0) is group 1, the favorites, child 0, the favorite added
        // above. It is converted to a flat position because performItemClick takes one.
        list.performItemClick(View(activity),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0)
        ShadowLooper.idleMainLooper()
        // The station is stored as its id text "1", while the summary shows its title.
        assertEquals("1", prefs.getString(key(R.string.pref_key_alarm_radio), null))
        assertEquals("Radio Beograd", pref<Preference>(R.string.pref_key_alarm_radio)!!.summary)

        val sleepTimer = pref<SleepTimerPreference>(R.string.pref_key_sleep_timer_custom_widget)!!
        sleepTimer.binding.sleepTimerDuration.performClick()
        ShadowLooper.idleMainLooper()
        val durationDialog = openDialog()
        // The picker value 45 is stored as an int of minutes. The widget text is
        // makeDurationMinutesString of 45 * 60 = 2700.
        durationDialog.findViewById<NumberPicker>(R.id.number)!!.value = 45
        durationDialog.confirm()
        assertEquals(45, prefs.getInt(key(R.string.pref_key_sleep_timer_duration), 0))
        assertEquals(Utils.makeDurationMinutesString(45 * 60L), sleepTimer.binding.sleepTimerDuration.text.toString())
    }

    @Test
    fun alarmStationListHoldsNoEmptySlotWhenTheChosenStationIsGone() {
        // commit() writes synchronously, so this station id is stored before the activity starts.
        // With no radio of that id, the list must hold only the select-last-radio entry and no
        // blank one.
        prefs.edit().putString(app.getString(R.string.pref_key_alarm_radio), "999").commit()
        startMain()
        openSettings()

        assertEquals(listOf(key(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)),
                pref<ExpandableListPreference>(R.string.pref_key_alarm_radio)!!.entries.map { it?.toString() })
    }

    @Test
    fun alarmWithoutTheExactAlarmPermissionTurnsBackOffAndAsksForIt() {
        startMain() // Robolectric's AlarmManager refuses exact alarms until told otherwise
        openSettings()
        val alarm = pref<AlarmPreference>(R.string.pref_key_alarm_custom_widget)!!
        alarm.binding.alarmOnOff.performClick()
        ShadowLooper.idleMainLooper()
        // Both the switch and the stored flag must end up off; the default true in getBoolean
        // makes a missing key fail too.
        assertFalse(alarm.binding.alarmOnOff.isChecked)
        assertFalse(prefs.getBoolean(key(R.string.pref_key_alarm), true))

        // The permission prompt is a child of the preference fragment, not of the activity, so it
        // is looked up in childFragmentManager.
        val ask = fragment.childFragmentManager.findFragmentByTag("preference.dialog.permission.alarm") as DialogFragment
        (ask.dialog as AlertDialog).confirm()
        // Confirming must start the system screen for granting exact alarms.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun privacyPolicyShowsItsPageAndSupportWritesAnEmail() {
        startMain()
        openSettings()

        // These two rows use literal keys rather than string resources.
        tap(fragment.findPreference("pref_key_privacy_policy")!!)
        val page = openDialog().window!!.decorView.find<WebView>()!!
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).lastLoadedUrl)
        // Dismissed, so the support dialog opened next is the one found under the same tag.
        openDialog().dismiss()
        ShadowLooper.idleMainLooper()

        tap(fragment.findPreference("pref_key_support")!!)
        // Confirming opens a chooser around an ACTION_SEND email to one support address, whose
        // text contains the app's versionName.
        openDialog().confirm()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains(MyApplication.instance.versionName))
    }

    @Test
    fun equalizerPresetsAreOfferedOnceBoughtAndAChosenPresetIsAnnounced() {
        // A preset chosen while the app was paid before
        prefs.edit().putString(app.getString(R.string.pref_key_eq), "0").commit()
        startMain()
        openSettings()
        // The row stays hidden while unpaid, even with a stored preset.
        assertNull(pref(R.string.pref_key_eq))

        // The test's own call: the billing module reports a verified purchase
        MyApplication.instance.billingModule.purchaseListeners.toList().forEach { it.onAppPurchased(null, true) }
        ShadowLooper.idleMainLooper()
        // Settings are opened again so that a new fragment builds its rows in the paid state.
        openSettings()

        // Off, then the device's presets (Robolectric's equalizer has none)
        val presets = pref<ListPreference>(R.string.pref_key_eq)!!
        assertEquals(activity.getString(R.string.TRANS_EQUALIZER_OFF), presets.entries[0])
        tap(presets)
        // Position 0 is the Off entry. Choosing it writes "-1" and broadcasts the preset-changed
        // action checked below.
        openDialog("androidx.preference.PreferenceFragment.DIALOG").listView.performItemClick(null, 0, 0)
        ShadowLooper.idleMainLooper()
        assertEquals("-1", prefs.getString(key(R.string.pref_key_eq), null))
        assertTrue(shadowOf(app).broadcastIntents.any {
            it.action == "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED"
        })
    }

    @Test
    fun consentBatteryClockModeAndNightModeDoTheirJobsWhenTapped() {
        // Inside the EEA the consent row opens the consent form; the last test covers the case
        // outside.
        StandInConsentServer.setUserInsideEea(true)
        startMain()
        // Clock mode is enabled after start but before openSettings, so that its row is built.
        CountryRadiosApplication.instance.uiRemoteConfig.enableClockMode = true
        // Loads consent info; MainActivity then opens the form, as asserted next.
        MyApplication.instance.adsConsent.preloadConsentInfo(activity)
        ShadowLooper.idleMainLooper()
        // MainActivity asks first; the user answers
        assertTrue(StandInConsentServer.isFormOpen())
        // The answer, a TC string built with TCStringEncoder, closes the form. The later
        // isFormOpen check therefore shows that the consent row reopened it.
        StandInConsentServer.answer(TCStringEncoder.newBuilder().version(2).created(Instant.now())
                .lastUpdated(Instant.now()).cmpId(300).cmpVersion(1).consentLanguage("EN").vendorListVersion(1)
                .tcfPolicyVersion(2).encode(), "1~")
        openSettings()

        tap(pref(R.string.pref_key_consent_sdk)!!)
        assertTrue(StandInConsentServer.isFormOpen())

        val battery = pref<Preference>(R.string.pref_key_battery_restriction)!!
        assertEquals(activity.getString(R.string.TRANS_PREF_BATTERY_SETTINGS_RESTRICTED), battery.summary)
        // Tapping must open the system battery-optimization settings and log
        // V2_BATTERY_PREFERENCE_CLICKED, which is checked together with the clock event below.
        tap(battery)
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        tap(pref(R.string.pref_key_clock_mode)!!)
        assertTrue(prefs.getBoolean(key(R.string.pref_key_clock_mode), false))
        val events = FirebaseAnalytics.getInstance(app).loggedEvents
        assertTrue(events.containsAll(listOf("V2_BATTERY_PREFERENCE_CLICKED", "CLOCK_MODE_ENABLED")))

        tap(pref(R.string.pref_key_night_mode)!!)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // The app started again: a new process (no night mode set yet) and Application
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // attachBaseContext is protected, so it is called by reflection with the existing
        // application's base context before onCreate. The assertion then shows that onCreate
        // applies the night mode chosen earlier.
        CountryRadiosApplication().apply {
            ReflectionHelpers.callInstanceMethod<Any>(ContextWrapper::class.java, this, "attachBaseContext",
                    ReflectionHelpers.ClassParameter.from(Context::class.java, app.baseContext))
            onCreate()
        }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun consentOutsideTheRegionShowsThePrivacyPolicy() {
        startMain()
        // Consent info is loaded outside the region, the state tearDown leaves behind.
        MyApplication.instance.adsConsent.preloadConsentInfo(activity)
        ShadowLooper.idleMainLooper()
        openSettings()

        tap(pref(R.string.pref_key_consent_sdk)!!)
        // No form opens here; instead the newest dialog shows the bundled privacy policy page.
        assertFalse(StandInConsentServer.isFormOpen())
        val page = ShadowDialog.getLatestDialog().window!!.decorView.find<WebView>()!!
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).lastLoadedUrl)
    }
}
