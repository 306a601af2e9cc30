/*
 * Hosts a settings screen inflated from a preference XML resource passed in its arguments, and
 * ties the alarm, sleep-timer, equalizer, default-country, version, consent, battery and purchase
 * entries to app-wide services. The lifecycle drives the state. onCreatePreferences inflates and
 * prunes entries. onStart connects the media browser, fills the radio and country choice lists,
 * and registers the broadcast receiver and purchase listener; onStop undoes those three. onResume
 * and onPause add and remove the shared-preferences listener that reacts to every stored change.
 * Custom preference types are routed to their own dialog fragments, which are targeted back at
 * this fragment.
 */
package com.tordato.countryradios.screens.preferences

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.audiofx.Equalizer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View

import androidx.core.os.bundleOf
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import androidx.preference.TwoStatePreference

import com.garlano.android.getWeak
import com.garlano.coreprovider.ads.legacy.LegacyConsentActivity
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.billing.BillingUseCase
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.preference.ExpandableListPreference
import com.garlano.ituner.preference.ExpandableListPreferenceDialogFragmentCompat
import com.garlano.ituner.preference.ImageListPreference
import com.garlano.ituner.preference.ImageListPreferenceDialogFragmentCompat
import com.garlano.ituner.preference.NumberPickerPreference
import com.garlano.ituner.preference.NumberPickerPreferenceDialogFragmentCompat
import com.garlano.ituner.preference.SupportPreference
import com.garlano.ituner.preference.SupportPreferenceDialogFragmentCompat
import com.garlano.ituner.preference.TimePreference
import com.garlano.ituner.preference.TimePreferenceDialogFragmentCompat
import com.garlano.ituner.preference.WebViewPreference
import com.garlano.ituner.preference.WebViewPreferenceDialogFragmentCompat
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.ituner.utils.NightModeUtils
import com.garlano.ituner.utils.UserAlarmUseCase
import com.garlano.ituner.utils.Utils
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.preference.alarm.AlarmPreference
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreference
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreferenceDialogFragment
import com.tordato.countryradios.repositories.battery.BatteryRestrictionsDataSource
import com.tordato.utils.dialogs.MessageDialog

import java.lang.ref.WeakReference

import radio.serbia.R

/**
 * Deprecation warnings are suppressed for the whole class because deprecated calls such as
 * setTargetFragment are used to link the preference dialogs back to this fragment.
 */
@Suppress("DEPRECATION")
class PreferencesFragment
    : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener,
    MessageDialog.Listener {

    // Assigned in onViewCreated, then connected in onStart and disconnected in onStop; being
    // lateinit, any access before onViewCreated throws UninitializedPropertyAccessException.
    lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    // Lazily built on first use, which is either onResume on API 23 and above or a click on the
    // battery entry.
    private val batteryRestrictions: BatteryRestrictionsDataSource by lazy {
        BatteryRestrictionsDataSource()
    }

    private val analyticsManager: AnalyticsManager2 by lazy {
        MyApplication.instance.analyticsManager
    }

    private val billingModule: BillingModule by lazy {
        MyApplication.instance.billingModule
    }

    // Refreshes the buy-pro and equalizer entries when a purchase result arrives; the work is
    // posted to the main looper so the preference tree is only changed on the UI thread, whatever
    // thread delivers the callback.
    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(price: AppSkuPrice?, isPurchased: Boolean) {
            Handler(Looper.getMainLooper()).post {
                setupVersionPreference()
                setupEqualizerSetting()
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // requireArguments throws if the fragment was not built through newInstance or with an
        // arguments bundle.
        val prefKey = requireArguments().getInt(ARG_PREFERENCES_RES, 0)
        val prefManager = preferenceManager ?: throw RuntimeException(
                "This should be called after super.onCreate.")
        // Inflating into the manager's existing screen and assigning the result goes through the
        // overridden setPreferenceScreen below, so icon space is stripped before the base class
        // shows anything.
        preferenceScreen = prefManager.inflateFromResource(requireContext(), prefKey,
                prefManager.preferenceScreen)
        setupVersionPreference()
        setupEqualizerSetting()

        val clockMode = findPreference<SwitchPreference>(getString(R.string.pref_key_clock_mode))
        // The clock-mode switch is only looked for inside misc_category; it is dropped when remote
        // UI config disables the feature.
        if (clockMode != null && !CountryRadiosApplication.instance.uiRemoteConfig.enableClockMode) {
            findPreference<PreferenceCategory>("misc_category")?.removePreference(clockMode)
        }

        val miscCategory = findPreference<PreferenceCategory>("misc_category")
        // Runs after the clock-mode removal so that a category emptied by it, for example when
        // clock mode was its only child, is detached instead of leaving a bare header.
        if (miscCategory != null && miscCategory.preferenceCount == 0) {
            miscCategory.parent?.removePreference(miscCategory)
        }
    }

    // Every screen assigned here, including the inflated one, has its icon space cleared before
    // the base class takes it.
    override fun setPreferenceScreen(preferenceScreen: PreferenceScreen?) {
        if (preferenceScreen != null) {
            hideAllPreferenceIcons(preferenceScreen)
        }
        super.setPreferenceScreen(preferenceScreen)
    }

    // Walks the tree depth-first, so nested categories and sub-screens also lose the reserved icon
    // gap; groups are themselves preferences and get the flag too.
    private fun hideAllPreferenceIcons(group: PreferenceGroup) {
        for (i in 0 until group.preferenceCount) {
            val pref = group.getPreference(i)

            pref.isIconSpaceReserved = false

            if (pref is PreferenceGroup) {
                hideAllPreferenceIcons(pref)
            }
        }
    }

    override fun onDialogConfirmed(dialogTag: String?) {
        // The tag matches the one used in showAlarmPermissionDialog, so only a confirmation of
        // that dialog sends the user to the exact-alarm permission request.
        if (dialogTag == "preference.dialog.permission.alarm") {
            UserAlarmUseCase.requestExactAlarmPermission(requireActivity(), "radio.serbia")
        }
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        // Picks a dialog fragment for each custom preference type; a null result hands the
        // preference to the base class, which builds the standard dialogs for types such as
        // ListPreference.
        val dialogFragmentCompat: PreferenceDialogFragmentCompat? =
                when (preference) {
                    is ExpandableListPreference -> {
                        ExpandableListPreferenceDialogFragmentCompat.newInstance(
                                preference.key, R.drawable.icon_stations_alternative_daynight)
                    }
                    is TimePreference -> {
                        TimePreferenceDialogFragmentCompat.newInstance(preference.key)
                    }
                    is NumberPickerPreference -> {
                        // The sleep-timer duration picker uses its own fragment that reads the
                        // preference key from the "key" argument, while every other number picker
                        // gets the generic one.
                        if (preference.key == getString(R.string.pref_key_sleep_timer_duration)) {
                            val dialog = SleepTimerPreferenceDialogFragment()
                            dialog.arguments = bundleOf("key" to preference.getKey())
                            dialog
                        } else {
                            NumberPickerPreferenceDialogFragmentCompat.newInstance(preference.key)
                        }
                    }
                    is ImageListPreference -> {
                        ImageListPreferenceDialogFragmentCompat.newInstance(preference.key)
                    }
                    is SupportPreference -> {
                        SupportPreferenceDialogFragmentCompat.newInstance(preference.key)
                    }
                    is WebViewPreference -> {
                        WebViewPreferenceDialogFragmentCompat.newInstance(preference.key)
                    }
                    else -> {
                        null
                    }
                }

        if (dialogFragmentCompat != null) {
            // The target fragment lets the dialog look up its preference through this fragment;
            // the same tag is used by the alarm time picker opened from onStart.
            dialogFragmentCompat.setTargetFragment(this, 0)
            dialogFragmentCompat.show(parentFragmentManager, "preference.dialog")
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onPause() {
        // Pairs with the registration in onResume, so stored changes are not handled while the
        // screen is paused.
        preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Preferences without a key return false at once and skip the base class handling.
        if (preference.key == null) return false

        // Each branch only adds side effects; all keyed clicks still reach the base class call at
        // the end.
        when (preference.key) {
            getString(R.string.pref_key_buy_pro) -> {
                activity?.also {
                    BillingUseCase.triggerAppPurchase(billingModule, it, "pro_upgrade")
                }
            }
            getString(R.string.pref_key_consent_sdk) -> {
                activity?.also { activity ->
                    val adsConsent = MyApplication.instance.adsConsent
                    // Inside the consent region the form is shown only after preloading finishes,
                    // and only if the fragment is still attached when that callback runs; outside
                    // it the privacy policy is opened instead.
                    if (adsConsent.isUserInsideConsentRegion()) {
                        adsConsent.whenPreloadFinished { _, _, _ ->
                            if (isAdded) {
                                adsConsent.showConsentForm(activity)
                            }
                        }
                    } else {
                        LegacyConsentActivity.showPrivacyPolicy(activity)
                    }
                }
            }
            getString(R.string.pref_key_battery_restriction) -> {
                val context = requireContext()
                // The settings screen is opened first; the analytics event is sent only if the
                // restriction check right after that call reports the app as restricted.
                batteryRestrictions.showBatterySettings(context)
                if (batteryRestrictions.isBatteryRestricted(context)) {
                    analyticsManager.clickedBatteryPreference()
                }
            }
            getString(R.string.pref_key_clock_mode) -> {
                // For a TwoStatePreference the toggle is applied before this callback, so the
                // reported value is the new checked state.
                analyticsManager.changedClockModeSetting((preference as TwoStatePreference).isChecked)
            }
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onResume() {
        // Paired with the unregistration in onPause.
        preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)

        // Update the state in case it was changed elsewhere
        val hasAlarmEnabled = PreferencesHelpers.getBooleanSetting(requireActivity().application,
                R.string.pref_key_alarm, false)

        val checkBoxPreference = findPreference<CheckBoxPreference>(getString(R.string.pref_key_alarm))
        if (checkBoxPreference != null) {
            // The sync only ever unchecks: if the stored alarm flag is false while the checkbox
            // shows true, the box is cleared and the alarm radio entry is re-enabled or disabled
            // to match.
            if (checkBoxPreference.isChecked && !hasAlarmEnabled) {
                checkBoxPreference.isChecked = false
                updateAlarmSubPreferences()
            }
        }

        // Only the running-timer state is refreshed on resume, since the timer may have started or
        // ended while the screen was away.
        updateNewSleepTimerPreference(updateDuration = false, updateTimer = true)

        findPreference<Preference>(getString(R.string.pref_key_battery_restriction))?.also {
            // Below API 23 there is no battery restriction to manage, so the entry is shown as not
            // restricted and disabled; from API 23 the summary reflects the current check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                it.setSummary(R.string.TRANS_PREF_BATTERY_SETTINGS_NOT_RESTRICTED)
                it.isEnabled = false
            } else {
                it.setSummary(if (batteryRestrictions.isBatteryRestricted(requireContext())) {
                    R.string.TRANS_PREF_BATTERY_SETTINGS_RESTRICTED
                } else {
                    R.string.TRANS_PREF_BATTERY_SETTINGS_NOT_RESTRICTED
                })
            }
        }

        super.onResume()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // Changes can arrive while the fragment is detached, where getString and requireContext
        // would throw, so they are ignored.
        if (!isAdded) return

        val prefKeyAlarm = getString(R.string.pref_key_alarm)
        val prefKeyAlarmDays = getString(R.string.pref_key_alarm_days)
        val prefKeyAlarmTime = getString(R.string.pref_key_alarm_time)
        val prefKeyAlarmRadio = getString(R.string.pref_key_alarm_radio)
        val prefKeySleepTimerDuration = getString(R.string.pref_key_sleep_timer_duration)
        val prefKeySleepTimerTimestamp = getString(R.string.pref_key_sleep_timer_started_timestamp)

        // Default-country changes need no work here and return before the other keys are compared.
        if (key == getString(R.string.pref_key_default_country)) {
            return
        } else if (key == prefKeySleepTimerDuration) {
            updateNewSleepTimerPreference(updateDuration = true, updateTimer = false)
        } else if (key == prefKeySleepTimerTimestamp) {
            updateNewSleepTimerPreference(updateDuration = false, updateTimer = true)
        } else if (key == prefKeyAlarm || key == prefKeyAlarmDays || key == prefKeyAlarmTime
                || key == prefKeyAlarmRadio) {
            // All four alarm keys share the permission and scheduling step below; the alarm flag
            // and alarm time keys first update their widgets.
            if (key == prefKeyAlarm) {
                updateAlarmSubPreferences()
            } else if (key == prefKeyAlarmTime) {
                val prefAlarm = findPreference<AlarmPreference>(getString(R.string.pref_key_alarm_custom_widget))
                if (prefAlarm != null && prefAlarm.isBindingInitialized) {
                    prefAlarm.sharedPreferences?.also {
                        // The stored time is parsed again under the widget's own key, with "00:00"
                        // used when no value is stored, and then rebound, but only once the
                        // widget's view binding exists.
                        prefAlarm.time = AlarmPreference.parseFireTime(
                                it.getString(prefAlarm.prefKey(R.string.pref_key_alarm_time), "00:00"))

                        prefAlarm.bindTime()
                    }
                }
            }

            val prefAlarm = findPreference<AlarmPreference>(getString(R.string.pref_key_alarm_custom_widget))!!
            // An enabled alarm without exact-alarm permission is switched off in the widget (when
            // bound), saved, and the permission dialog is shown; otherwise the alarm is scheduled
            // again from the current stored values.
            if (prefAlarm.alarmEnabled && !UserAlarmUseCase.canSetExactAlarmsOrTimers(requireContext())) {
                if (prefAlarm.isBindingInitialized) {
                    prefAlarm.alarmEnabled = false
                    prefAlarm.binding.alarmOnOff.isChecked = false
                    prefAlarm.updateIsEnabledDependencies(false)
                    prefAlarm.saveData()
                }
                showAlarmPermissionDialog(title = getString(R.string.TRANS_PREF_ALARM))
            } else {
                UserAlarmUseCase.scheduleAlarm(requireContext())
            }

            // The usage event is sent only when the alarm flag itself changed and is now true, not
            // for edits to days, time or radio.
            if (key == prefKeyAlarm && sharedPreferences.getBoolean(prefKeyAlarm, false)) {
                analyticsManager.usedAlarm()
            }
        } else if (key == getString(R.string.pref_key_eq)) {
            // The equalizer preset is not applied here; a named app event is broadcast so the
            // component that owns playback can react.
            EventsHelper.sendEvent(requireContext(),
                    "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED")
        } else if (key == getString(R.string.pref_key_night_mode)) {
            // Night mode is applied right away so the new theme does not wait for a restart.
            NightModeUtils.applyNightMode(requireContext())
        }
    }

    // RestrictedApi is suppressed for the library members used in this method.
    @SuppressLint("RestrictedApi")
    override fun onStart() {
        super.onStart()

        mediaBrowserConnection.connect()

        findPreference<ExpandableListPreference>(getString(R.string.pref_key_sleep_timer_radio))?.also { prefRadio ->
            prefRadio.summaryProvider = Preference.SummaryProvider<ExpandableListPreference> {
                prefRadio.entry ?: getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)
            }
        }
        findPreference<ExpandableListPreference>(getString(R.string.pref_key_alarm_radio))?.also { prefRadio ->
            prefRadio.summaryProvider = Preference.SummaryProvider<ExpandableListPreference> {
                prefRadio.entry ?: getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)
            }
        }

        // The alarm widget's time tap opens the same time dialog used for TimePreference, bound to
        // the widget's own alarm-time key.
        if (isAdded) {
            findPreference<AlarmPreference>(getString(R.string.pref_key_alarm_custom_widget))?.also { prefAlarm ->
                prefAlarm.timeClickedListener = {
                    val dialog = TimePreferenceDialogFragmentCompat.newInstance(
                            prefAlarm.prefKey(R.string.pref_key_alarm_time))
                    dialog.setTargetFragment(this, 0)
                    dialog.show(parentFragmentManager, "preference.dialog")
                }

                findPreference<ExpandableListPreference>(getString(R.string.pref_key_alarm_radio))?.also {
                    // The alarm radio entry follows the widget's enabled state, the same rule
                    // updateAlarmSubPreferences applies.
                    it.isEnabled = prefAlarm.alarmEnabled
                }
            }
        }

        if (isAdded) {
            findPreference<SleepTimerPreference>(getString(R.string.pref_key_sleep_timer_custom_widget))?.also { prefSleepTimer ->
                prefSleepTimer.listener = object : SleepTimerPreference.Listener {
                    override fun onDurationClicked() {
                        // Tapping the duration goes through onDisplayPreferenceDialog, which picks
                        // SleepTimerPreferenceDialogFragment for this key.
                        findPreference<Preference>(getString(R.string.pref_key_sleep_timer_duration))?.let {
                            onDisplayPreferenceDialog(it)
                        }
                    }
                }
            }
        }

        // Rebuilt on every start because favorites and recents may have changed while the screen
        // was stopped.
        setupAllRadioPreferences()

        // Set the countries and the images for the image list preference
        if (isAdded) {
            // The three arrays are parallel by index, so entry i, its country code and its flag
            // path all describe the same country; if Country.getAll returns null the existing
            // entries stay as they are.
            findPreference<ImageListPreference>(resources.getString(R.string.pref_key_default_country))?.also {
                MyApplication.instance.daoSession.let { dao ->
                    Country.getAll(dao)?.also { countries ->
                        val countryNames = arrayOfNulls<CharSequence>(countries.size)
                        val countryCodes = arrayOfNulls<CharSequence>(countries.size)
                        val countryFlags = arrayOfNulls<CharSequence>(countries.size)
                        for (i in countries.indices) {
                            countryNames[i] = countries[i].name
                            countryCodes[i] = countries[i].code
                            countryFlags[i] = countries[i].localFlagUrl
                        }
                        it.entries = countryNames
                        it.entryValues = countryCodes
                        it.entryImages = countryFlags
                    }
                }
            }
        }

        // Run again on each start so free or paid state and billing readiness changes made while
        // stopped are reflected.
        setupVersionPreference()
        setupEqualizerSetting()

        // Registered here and removed in onStop, so favorites and recents updates only rebuild the
        // radio lists while the fragment is started.
        EventsHelper.registerReceiver(requireContext(), eventsReceiver,
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE")

        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()

        // Mirrors onStart: the media connection, receiver and purchase listener are all released
        // here.
        mediaBrowserConnection.disconnect()

        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)

        billingModule.removePurchaseListener(purchaseListener)
    }

    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An intent without an action is ignored by returning early.
            when (intent.action ?: return) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    setupAllRadioPreferences()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set background color for view
        view.setBackgroundResource(R.color.v_best_color_background)

        // media browser connection listener class
        val mediaSessionListener = MediaSessionListener(owner = getWeak(this))

        // Built here, once a context and view exist, and before onStart, which connects it.
        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(),
                MediaService2::class.java).also {
            it.setConnectionListener(mediaSessionListener)
            it.addMediaControllerListener(mediaSessionListener)
        }
    }

    // Requests one top station and returns the first result cast to Radio; an empty result or a
    // non-Radio item makes the call throw.
    private suspend fun getTopStation(): Radio {
        val grtsuc = GetRemoteTopStationsUseCase(MyApplication.instance.homeTabsRepository,
                CountryContentRepository(GetLastLocationAny))
        return grtsuc(1).first() as Radio
    }

    // One object implements both the connection and the data listener interfaces so it can be
    // registered for both in onViewCreated; the fragment is reached only through the weak
    // reference.
    class MediaSessionListener(val owner: WeakReference<PreferencesFragment>)
        : MyMediaBrowserConnection.ConnectionListener, MyMediaBrowserConnection.DataListener {
        override fun onConnected(controller: MediaControllerCompat) {
            owner.get()?.also { _owner ->

            }
        }

        override fun onDisconnected() {
            owner.get()?.also { _owner ->

            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        }

        override fun onPlaybackStateChanged(newState: PlaybackStateCompat?) {
        }
    }

    // Builds the choice lists for the alarm radio and sleep-timer radio from one favorites query
    // and one recents query; each list is ordered as the currently chosen station (if any), the
    // last-played option, the favorites, then the recents.
    fun setupAllRadioPreferences() {
        if (!isAdded) return

        val prefAlarmRadio: ExpandableListPreference? =
                findPreference(resources.getString(R.string.pref_key_alarm_radio))
        val prefSleepTimerRadio: ExpandableListPreference? =
                findPreference(resources.getString(R.string.pref_key_sleep_timer_radio))
        // Nothing is queried when neither radio preference is on this screen.
        if (prefAlarmRadio == null && prefSleepTimerRadio == null) return

        val session = MyApplication.instance.daoSession

        // Radio media type
        val mediaTypes = listOf(UserSelectedEntity.MediaType.RADIO)

        // Get all favorites
        val favoriteEntities = UserSelectedEntityQueries.getAllFavorites(session, mediaTypes)

        // Get all recents
        val recentsEntities = UserSelectedEntityQueries.getAllRecent(session, mediaTypes)
        // Get the current value
        if (prefAlarmRadio != null)
        {
            // The stored value must be a numeric string; a null or non-numeric value makes toInt
            // throw.
            val currentValue: Int = prefAlarmRadio.value.toString().toInt()

            val existsSelectedRadio = currentValue != RADIO_ID_LAST_PLAYED
            // If the id no longer resolves to a Radio, the current station is left out and the
            // stored id matches no entry, so the summary falls back to the last-played label.
            val currentRadio: Radio? = if (existsSelectedRadio) Radio.get(session, currentValue.toLong()) else null
            // With value 0, three favorites and two recents there are 3 + 2 + 1 = 6 slots
            // (last-played at 0, favorites at 1 to 3, recents at 4 and 5); with a resolved station
            // 42 there are 7, and station 42 takes slot 0.
            val totalEntries = favoriteEntities.size + recentsEntities.size + if (currentRadio != null) 2 else 1

            val entries = arrayOfNulls<CharSequence>(totalEntries)
            val entryValues = arrayOfNulls<CharSequence>(totalEntries)
            val entryImages = arrayOfNulls<CharSequence>(totalEntries)
            val entryGroups = arrayOfNulls<CharSequence>(totalEntries)

            // Add the current radio if not selected last one
            var index = 0
            if (currentRadio != null) {
                entries[index] = currentRadio.title
                entryValues[index] = currentRadio.id.toString()
                entryImages[index] = currentRadio.imageURL
                // The current station gets an empty group string, unlike the labelled groups that
                // follow it.
                entryGroups[index] = ""
                ++index
            }

            // Add the option for the last radio played
            entries[index] = getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)
            // The sentinel 0 is stored as the value, which is how a later read tells this option
            // apart from a real station id.
            entryValues[index] = RADIO_ID_LAST_PLAYED.toString()
            entryImages[index] = ""
            // The last-played option uses its own label as its group name.
            entryGroups[index] = getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)
            ++index

            // Add the favorites
            var group = getString(R.string.TRANS_HOME_HEADER_FAVORITES)
            for (entity in favoriteEntities) {
                val item = entity.selectable
                entries[index] = item.title
                entryValues[index] = item.objectId.toString()
                entryImages[index] = item.imageURL
                entryGroups[index] = group
                ++index
            }

            // Add the recents
            group = getString(R.string.TRANS_HOME_HEADER_RECENTS)
            for (entity in recentsEntities) {
                val item = entity.selectable
                entries[index] = item.title
                entryValues[index] = item.objectId.toString()
                entryImages[index] = item.imageURL
                entryGroups[index] = group
                ++index
            }

            // Set data to the preference
            prefAlarmRadio.entries = entries
            prefAlarmRadio.entryValues = entryValues
            prefAlarmRadio.entryImages = entryImages
            prefAlarmRadio.entryGroups = entryGroups
        }

        if (prefSleepTimerRadio != null)
        {
            val currentValue: Int = prefSleepTimerRadio.value.toString().toInt()

            val existsSelectedRadio = currentValue != RADIO_ID_LAST_PLAYED
            val currentRadio: Radio? = if (existsSelectedRadio) Radio.get(session, currentValue.toLong()) else null
            // Every slot counted here is filled below, so no null is left in the arrays handed to
            // the preference.
            val totalEntries = favoriteEntities.size + recentsEntities.size + if (currentRadio != null) 2 else 1

            val entries = arrayOfNulls<CharSequence>(totalEntries)
            val entryValues = arrayOfNulls<CharSequence>(totalEntries)
            val entryImages = arrayOfNulls<CharSequence>(totalEntries)
            val entryGroups = arrayOfNulls<CharSequence>(totalEntries)

            // Add the current radio if not selected last one
            var index = 0
            if (currentRadio != null) {
                entries[index] = currentRadio.title
                entryValues[index] = currentRadio.id.toString()
                entryImages[index] = currentRadio.imageURL
                entryGroups[index] = ""
                ++index
            }

            // Add the option for the last radio played
            entries[index] = getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)
            entryValues[index] = RADIO_ID_LAST_PLAYED.toString()
            entryImages[index] = ""
            entryGroups[index] = getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)
            ++index

            // Add the favorites
            var group = getString(R.string.TRANS_HOME_HEADER_FAVORITES)
            for (entity in favoriteEntities) {
                val item = entity.selectable
                entries[index] = item.title
                entryValues[index] = item.objectId.toString()
                entryImages[index] = item.imageURL
                entryGroups[index] = group
                ++index
            }

            // Add the recents
            group = getString(R.string.TRANS_HOME_HEADER_RECENTS)
            for (entity in recentsEntities) {
                val item = entity.selectable
                entries[index] = item.title
                entryValues[index] = item.objectId.toString()
                entryImages[index] = item.imageURL
                entryGroups[index] = group
                ++index
            }

            // Set data to the preference
            prefSleepTimerRadio.entries = entries
            prefSleepTimerRadio.entryValues = entryValues
            prefSleepTimerRadio.entryImages = entryImages
            prefSleepTimerRadio.entryGroups = entryGroups
        }
    }

    // The alarm radio entry's enabled state follows the alarm widget's alarmEnabled flag, not the
    // plain checkbox.
    fun updateAlarmSubPreferences() {
        val prefAlarm = findPreference<AlarmPreference>(getString(R.string.pref_key_alarm_custom_widget))
        val prefAlarmRadio = findPreference<Preference>(getString(R.string.pref_key_alarm_radio))

        if (prefAlarm == null || prefAlarmRadio == null) {
            return
        }

        val alarmActive = prefAlarm.alarmEnabled
        prefAlarmRadio?.isEnabled = alarmActive
    }

    fun setupEqualizerSetting() {
        if (!isAdded) return
        val preference = findPreference<Preference>(getString(R.string.pref_key_eq))

        // In the free build the equalizer entry is removed, but only when it sits directly in the
        // start-settings category.
        if (AppSettingsManager.isFree()) {
            val startCategory = findPreference<PreferenceCategory>(getString(R.string.pref_cat_key_start_settings))
            if (preference != null && startCategory != null) {
                startCategory.removePreference(preference)
            }
        } else {
            // Get EQ instance
            val mEqualizer = Equalizer(0, 1)

            val count = mEqualizer.numberOfPresets
            // Despite their names, values holds the shown labels and texts holds the stored
            // values: with three presets the labels are the off text plus three names, stored as
            // "-1", "0", "1" and "2".
            val values = arrayOfNulls<CharSequence>(count + 1)
            val texts = arrayOfNulls<CharSequence>(count + 1)
            values[0] = getString(R.string.TRANS_EQUALIZER_OFF)
            texts[0] = (-1).toString()
            for (i in 0 until count) {
                values[i + 1] = mEqualizer.getPresetName(i.toShort())
                texts[i + 1] = i.toString()
            }
            // Entries are only set when the found preference is a ListPreference; a missing
            // preference leaves nothing to update.
            if (preference is ListPreference) {
                // Sets the prefs
                preference.entries = values
                preference.entryValues = texts
            }
            // Disable the EQ instance
            mEqualizer.enabled = false
        }
    }

    // Safe to call repeatedly, which happens from onCreatePreferences, onStart and the purchase
    // listener.
    fun setupVersionPreference() {
        if (!isAdded) return

        // Show the app version
        val prefKey = resources.getString(R.string.pref_key_app_version)
        findPreference<Preference>(prefKey)
                ?.summary = MyApplication.instance.versionName

        val prefKeyBuyPro = resources.getString(R.string.pref_key_buy_pro)
        val prefBuyPro = findPreference<Preference>(prefKeyBuyPro)
        // The buy-pro entry is kept only while the app is free and billing is initialized; once
        // detached, later calls cannot find it, so it stays removed for the life of this screen.
        if (prefBuyPro != null && (!AppSettingsManager.isFree() || !billingModule.isInitialized())) {
            prefBuyPro.parent?.removePreference(prefBuyPro)
        }
    }

    // Shown on the child fragment manager under the tag that onDialogConfirmed checks, so
    // confirming leads to the exact-alarm permission request.
    fun showAlarmPermissionDialog(title: String) {
        val button1String = getString(android.R.string.ok)
        val button2String = getString(android.R.string.cancel)
        val messageString = "This feature requires the Alarm permission"

        val msgDialog = MessageDialog()
        msgDialog.arguments = bundleOf(
                "ARG_TITLE" to title,
                "ARG_MESSAGE" to messageString,
                "ARG_POSITIVE" to button1String,
                "ARG_NEGATIVE" to button2String)

        msgDialog.show(childFragmentManager, "preference.dialog.permission.alarm")
    }

    // Both flags default to false, so a call with no arguments changes nothing; each part also
    // needs the widget's view binding to exist.
    fun updateNewSleepTimerPreference(updateDuration: Boolean = false, updateTimer: Boolean = false) {
        val prefSleepTimer = findPreference<SleepTimerPreference>(getString(R.string.pref_key_sleep_timer_custom_widget))
        if (prefSleepTimer != null) {
            if (updateDuration && prefSleepTimer.isBindingInitialized) {
                prefSleepTimer.sharedPreferences?.also { prefs ->
                    val duration = prefs.getInt(prefSleepTimer.prefKey(R.string.pref_key_sleep_timer_duration), 15)
                            .also { prefSleepTimer.sleepTimerMinutes = it } * 60
                    val durationString = Utils.makeDurationMinutesString(duration.toLong())
                    prefSleepTimer.binding.sleepTimerDuration.text = durationString
                }
            }
            if (updateTimer && prefSleepTimer.isBindingInitialized) {
                prefSleepTimer.sharedPreferences?.also { prefs ->
                    prefSleepTimer.startedTimestamp = prefs.getLong(prefSleepTimer.prefKey(R.string.pref_key_sleep_timer_started_timestamp), 0)
                    prefSleepTimer.isTimerActive = prefSleepTimer.startedTimestamp > 0
                    prefSleepTimer.updatePlayPauseVisibility()
                    prefSleepTimer.updateStopLabel()
                }
            }
        }
    }

    // Fragment arguments and the shared sentinel value live here.
    companion object {
        private const val ARG_PREFERENCES_RES = "ARG_PREFERENCES_RES"

        /**
         * Stored in the radio preferences to mean the last played station rather than a real
         * station id.
         */
        const val RADIO_ID_LAST_PLAYED = 0

        /**
         * The only path that sets the arguments that onCreatePreferences needs.
         */
        fun newInstance(preferencesRes: Int) = PreferencesFragment().apply {
            arguments = bundleOf(ARG_PREFERENCES_RES to preferencesRes)
        }
    }
}
