/*
 * Reads UI flags and popup settings from Firebase Remote Config and works out the grid span from
 * the screen width. Every companion getter follows one pattern: it uses the value only when it
 * comes from the remote or the in-app default, and otherwise returns a fixed fallback. If the
 * value cannot be parsed, it falls back again. An instance copies these values into its mutable
 * fields once, at construction. getTotalSpan then combines useFourItems with isMediumSmartphone
 * and the v_best_span_total resource.
 */
package com.tordato.countryradios.remoteconfig

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

import com.tordato.countryradios.remoteconfig.cmppopup.CmpPopupConfiguration
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import org.json.JSONObject

import radio.serbia.R

class CountryRadiosUIRemoteConfig(val application: Application) {

    init {
        getRemoteShowNearMePopup()
    }

    /**
     * Each field is read once when the object is built, so later remote fetches are not seen
     * unless a field is reassigned.
     */
    var useFourItems = getRemoteUseFourItems()
    var showAppIcon = getRemoteShowAppIcon()
    var enablePlayerMREC = getRemoteEnablePlayerMREC()
    var enableClockMode = getRemoteEnableClockMode()
    /**
     * Gives true only for a remote or default value that reads as true; a static-source value
     * yields false.
     */
    var restartSplash = FirebaseRemoteConfig.getInstance().getValue("SPLASH_1_HOUR").let {
        when (it.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> it.asBoolean()
            else -> false
        }
    }
    var cmpConfiguration = getRemoteCmpConfiguration()

    companion object {
        @JvmStatic
        fun getRemoteCmpConfiguration(): CmpPopupConfiguration {
            // A static source or a value that CmpPopupConfiguration.parse rejects both give
            // CmpPopupConfiguration.DEFAULT.
            return FirebaseRemoteConfig.getInstance().getValue("CONSENT_CONFIGURATION").let {
                when (it.source) {
                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
                    FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                        runCatching {
                            CmpPopupConfiguration.parse(it.asString())
                        }.getOrElse {
                            CmpPopupConfiguration.DEFAULT
                        }
                    }
                    else -> CmpPopupConfiguration.DEFAULT
                }
            }
        }

        @JvmStatic
        fun getRemoteEnableClockMode(): Boolean {
            return FirebaseRemoteConfig.getInstance().getValue("CLOCK_MODE2").let {
                when (it.source) {
                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
                    FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> it.runCatching { asBoolean() }.getOrDefault(false)
                    else -> false
                }
            }
        }

        @JvmStatic
        fun getRemoteEnablePlayerMREC(): Boolean {
            // A static source gives true here, but an unparseable remote or default value gives
            // false.
            return FirebaseRemoteConfig.getInstance().getValue("ENABLE_PLAYER_DETAIL_MREC").let {
                when (it.source) {
                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
                    FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> it.runCatching { asBoolean() }.getOrDefault(false)
                    else -> true
                }
            }
        }

        @JvmStatic
        fun getRemoteShowAppIcon(): Boolean {
            return FirebaseRemoteConfig.getInstance().getValue("SHOW_LOGO_HEADER").let {
                when (it.source) {
                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
                    FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> it.runCatching { asBoolean() }.getOrDefault(false)
                    else -> false
                }
            }
        }

        @JvmStatic
        fun getRemoteShowNearMePopup(): NearMePopupRemoteConfig {
            return FirebaseRemoteConfig.getInstance().getValue("SHOW_LOCATION_POPUP_SETTINGS").let {
                when (it.source) {
                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
                    FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> {
                        runCatching {
                            val json = JSONObject(it.asString())
                            // popup_location is shifted by one, so 0 becomes 1 and 2 becomes 3.
                            // Any value outside 0..2 makes first throw, and runCatching turns that
                            // into DEFAULT. For example, {"popup_location":1,"show_at_session":3}
                            // gives (2, 3). A missing key or bad JSON also gives DEFAULT.
                            NearMePopupRemoteConfig(
                                // The remote value is zero-based, the popup location starts at 1
                                popupLocation = json.getInt("popup_location").let { n -> (1..3).first { i -> i - 1 == n } },
                                showAtSession = json.getInt("show_at_session"),
                            )
                        }.getOrDefault(NearMePopupRemoteConfig.DEFAULT)
                    }
                    else -> NearMePopupRemoteConfig.DEFAULT
                }
            }
        }

        @JvmStatic
        fun getRemoteUseFourItems() = FirebaseRemoteConfig.getInstance().getValue("USE_GRID_FOUR").let {
            when (it.source) {
                FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
                FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> it.runCatching { asBoolean() }.getOrDefault(false)
                else -> true
            }
        }
    }

    /**
     * For example, with the resource at 3, a 360dp-wide screen and useFourItems true, the span is
     * 4; otherwise the resource value is used.
     */
    fun getTotalSpan() = if (isMediumSmartphone() && useFourItems) {
        4
    } else {
        application.resources.getInteger(R.integer.v_best_span_total)
    }

    fun isMediumSmartphone(): Boolean {
        val manager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val thresholdWidth = 330
        val defaultDensity = application.resources.displayMetrics.density
        // Because && short-circuits, the width is measured only when the span resource is 3. The
        // width in pixels is divided by density to get dp. For example, 1080px at density 3.0
        // gives 360, which is at least 330 and so passes, while 720px at 2.5 gives 288 and fails.
        // API 30 and later use the current window bounds; older versions use the real size of the
        // default display.
        return application.resources.getInteger(R.integer.v_best_span_total) == 3 && if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            manager.currentWindowMetrics.run {
                bounds.width() / defaultDensity >= thresholdWidth
            }
        } else {
            val point = Point()
            manager.defaultDisplay.getRealSize(point)
            point.x / defaultDensity >= thresholdWidth
        }
    }
}
