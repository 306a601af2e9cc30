/*
 * Base for one native ad request: load takes a context, the legacy consent flag, a view inflater
 * and a paid-event listener, and answers a Maybe that emits at most one LoadSuccess wrapping the
 * native root view.
 */
package com.garlano.coreprovider.ads.natives

import android.content.Context
import android.view.View
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import io.reactivex.Maybe

abstract class NativeAdRequest {

    class LoadSuccess(val nativeRootView: View)

    abstract fun load(
        context: Context,
        legacyDisablePersonalizedAds: Boolean?,
        viewInflater: NativeAdViewInflater,
        paidEventListener: AdsPaidEventListener
    ): Maybe<LoadSuccess>
}
