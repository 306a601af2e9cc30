package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeAd
import java.util.UUID
import org.json.JSONObject

/** The controller of an AdMob native ad: its fields are judged by the block rules and reported in its session. */
internal class AdMobNativeAdAdapter(mediationParams: MediationParams) : AdControllerBase<NativeAd>(mediationParams, null) {

    override fun prepareAd(ad: NativeAd) {
        dataProvider = AdMobGamNativeJsonExtractor()
        eventListener = AdMobGamNativeAdapter(AdSdk.ADMOB, AdInfo(AdSdk.ADMOB, ad, AdFormat.NATIVE, unitId))
    }

    override fun buildAdInfo(ad: NativeAd, adInfoJson: JSONObject?): AdDataSink =
        AdDataSink(UUID.randomUUID().toString(), eventListener.getAdType()).apply { content = adInfoJson }
}
