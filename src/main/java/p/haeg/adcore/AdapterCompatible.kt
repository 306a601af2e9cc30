/*
 * The getter reads SdkVersionRegistry on each access instead of keeping a field of its own;
 * TreeMap orders entries by SDK.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import java.util.TreeMap

/** The versions of the ad SDKs found in the app, by SDK (as SdkVersionRegistry detects them). */
internal object AdapterCompatible {
    val integratedAdapters: TreeMap<AdSdk, String> get() = SdkVersionRegistry.sdkVersions
}
