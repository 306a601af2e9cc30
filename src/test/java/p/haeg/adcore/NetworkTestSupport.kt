/*
 * Shared setup for the Robolectric network tests. startSdk resets the SDK's static state and
 * routes its HTTPS traffic to a local SdkServerStandIn server whose block list names bad.example.
 * It then blocks until initialization has finished and the config the tests depend on is present.
 * waitUntil drives the main looper so that posted callbacks run. ScriptedAdPage answers each
 * script the SDK evaluates from a map keyed by script prefix. loadBadScript changes one of those
 * answers, so the next entries poll reports a script from the blocked domain.
 */
package p.haeg.adcore

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import p.haeg.adcore.server.SdkServerStandIn

/** Starts the SDK against its server stand-in (bad.example blocked) with the given networks' config; stop the server after. */
fun startSdk(app: Application, adSdks: JSONObject = JSONObject()): SdkServerStandIn {
    // The singleton is cleared before it is recreated, so a test never reuses preferences stored
    // by an earlier test in the same process.
    PrefsStore.instance = null
    PrefsStore.getOrCreate(app)
    SdkSettings.apiKey = "key-1"
    // Clearing all three flags lets every test start the SDK from scratch instead of inheriting
    // the state a previous test left behind.
    SdkState.getSdkStarted().set(false)
    SdkState.getInitInProgress().set(false)
    SdkState.getSdkInitialized().set(false)
    // apiUrl plus each endpoint name gives the paths the tests read back from the server, for
    // example /api/init and /api/report.
    val config = JSONObject().put("w_s", JSONObject().put("c", JSONObject())).put("rates", JSONObject())
        .put("adSdks", adSdks).put("apiUrl", "//gw.example/api/").put("initEndpoint", "init").put("evEndpoint", "event")
        .put("reportEndpoint", "report").put("statsEndpoint", "stats").put("impSampleRate", 1.0).put("statRate", 1.0)
    // The server accepts only key-1, the same key set in SdkSettings and passed to
    // AHSdkConfiguration.
    val server = SdkServerStandIn(config.toString(), "window.cfg=#{cfg};", "{\"domains\":{\"bad.example\":1}}", setOf("key-1"))
    // The property and the default SSL socket factory are process-wide. Every test's tearDown
    // therefore stops the server and clears the property.
    System.setProperty("appharbr.endpoint", server.baseUrl())
    HttpsURLConnection.setDefaultSSLSocketFactory(server.sslSocketFactory())
    // This is set from the listener, to "success" or to the failure reason, and stays null until
    // one of them runs.
    var outcome: Any? = null
    AppHarbr.initialize(app, AHSdkConfiguration.Builder("key-1").build(), object : OnAppHarbrInitializationCompleteListener {
        override fun onSuccess() { outcome = "success" }
        override fun onFailure(reason: InitializationFailureReason) { outcome = reason }
    })
    // Judged before the block list arrives, an ad's URL would be cached as clean.
    waitUntil { outcome != null && RemoteConfig.settings.getWrapperScript() != null && (outcome != "success" || RemoteConfig.blockListConfig.domains.has("bad.example")) }
    return server
}

/**
 * Checks the condition every 20 ms and idles the main looper before each sleep. After 60 seconds
 * it stops waiting, and the final assert fails with "timed out" if the condition still does not
 * hold.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue("timed out", condition())
}

/** An ad's page: Robolectric's WebView runs no script, so each script the SDK evaluates gets this page's answer. */
class ScriptedAdPage(context: Context, val answers: MutableMap<String, String>) : WebView(context) {
    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        // The first key that is a prefix of the script supplies the answer, and any script with no
        // matching key gets the string "null". The answer is posted rather than delivered inline,
        // so the callback runs on a later main-looper pass.
        val answer = answers.entries.firstOrNull { script.startsWith(it.key) }?.value ?: "null"
        Handler(Looper.getMainLooper()).post { resultCallback?.onReceiveValue(answer) }
    }
}

/** A page that loads nothing yet, at the given address. */
fun cleanAdPage(context: Context, location: String) = ScriptedAdPage(context, mutableMapOf(
    "window.cfg=" to """{"location":"$location","entries":[]}""", "window.getHtml();" to """{"html":"<div>ad</div>"}""",
    "window.getTiming();" to """{"cr":0.2}""", "window.getEntries();" to "[]"))

/** The page then loads a script of a blocked domain. */
fun ScriptedAdPage.loadBadScript() {
    // Only the entries answer changes. Later window.getEntries(); calls return a script on a
    // subdomain of bad.example, the domain in startSdk's block list.
    answers["window.getEntries();"] = """[{"url":"https://cdn.bad.example/x.js","type":"script"}]"""
}
