/*
 * Extracts a Unity interstitial's cid, creative id and ad tag by reflection, using field settings
 * read from the registry's Unity interstitial config. extract walks the ad object and reports a
 * cid to onCidLoaded, which derives the creative id from it once. resolveAdTag looks up and caches
 * the tag separately. clearCreativeData resets the cid state so a later extract runs again.
 */
package p.haeg.adcore;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnityInterstitialAdapter2 implements MetaDataExtractor2<Object> {

	public final AdSdk adSdk;
	public UnityInterstitialReflectionConfig interstitialHelper;
	public String tagCache = null;
	public String cid = null;
	public String creativeId;

	public UnityInterstitialAdapter2(AdSdk adSdk) {
		this.adSdk = adSdk;
		initInterstitialHelper();
	}


	@Override
	public void extract(@NonNull WeakReference<Object> object) {
		// Extraction runs only while no cid is known, so repeated calls after a successful load do
		// nothing until clearCreativeData.
		if (cid == null) {
			UrlExtractor.extract(object.get(), interstitialHelper.getObjectParams().getActualMd(adSdk, AdFormat.INTERSTITIAL), s -> ObjectLookup.findInCandidates(ReflectionId.UNITY_INTERSTITIAL_CID, s, interstitialHelper.getCidParams().getKey(), interstitialHelper.getCidParams().getMl(), interstitialHelper.getCidParams().getActualMd(adSdk, AdFormat.INTERSTITIAL), this::onCidLoaded));
		}
	}

	@Override
	public Object getExtractedData() {
		return cid;
	}

	/**
	 * Reads the config from the registry each time it is called. reinitialize uses it to pick up a
	 * config that has changed since construction.
	 */
	public final void initInterstitialHelper() {
		interstitialHelper = (UnityInterstitialReflectionConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.UNITY, AdFormat.INTERSTITIAL);
	}

	public void reinitialize() {
		initInterstitialHelper();
	}

	public String getCreativeId() {
		return creativeId;
	}

	/**
	 * Always overwrites cid, but derives creativeId only when none is stored yet. A later cid
	 * therefore does not replace an existing creative id.
	 */
	private void onCidLoaded(@Nullable ExtractedValue<String> cidObject) {
		cid = cidObject != null ? cidObject.getValue() : null;
		if (creativeId == null) {
			creativeId = extractCreativeId(cid);
		}
	}

	@Nullable
	public final String extractCreativeId(@Nullable String input) {
		if (input == null) {
			return null;
		}
		Pattern p = Pattern.compile(interstitialHelper.getCidParams().getReg());
		Matcher m = p.matcher(input);
		// Takes the text after the first '=' of the whole match; a match with no value after '='
		// gives null.
		String[] parts = m.find() && m.group(0) != null ? m.group(0).split("=") : null;
		// For example, a whole match of "id=42" splits into ["id","42"] and gives "42", while a
		// match with no '=' gives null.
		return parts != null && parts.length > 1 ? parts[1] : null;
	}

	public String resolveAdTag(Object interstitialAd) {
		// The cached tag is reused unless it is null or empty. A lookup that finds nothing returns
		// null without caching, so the next call tries again.
		if (TextUtils.isEmpty(tagCache)) {
			ExtractedValue<String> adTag = ObjectLookup.find(ReflectionId.UNITY_INTERSTITIAL_TAG, interstitialAd, interstitialHelper.getTagParams().getKey(), false, interstitialHelper.getTagParams().getMl(), interstitialHelper.getTagParams().getActualMd(adSdk, AdFormat.INTERSTITIAL));
			if (adTag != null) {
				// The first match of the tag regex is removed from the raw value before it is
				// cached. If that leaves an empty string, the tag will be looked up again on the
				// next call.
				tagCache = adTag.getValue().replaceFirst(interstitialHelper.getTagParams().getReg(), "");
			} else {
				return null;
			}
		}
		return tagCache;
	}

	/**
	 * Clearing cid reopens extract, and clearing creativeId lets the next cid set a new one.
	 * tagCache is left as it is.
	 */
	public void clearCreativeData() {
		cid = null;
		creativeId = null;
	}
}
