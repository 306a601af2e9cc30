/*
 * Extracts metadata for a Unity rewarded ad using the registry's Unity rewarded reflection config.
 * extract starts the cid lookup, which stores its result through applyCid, and then derives the
 * creative id from the cached cid using the config's regex. fetchTag separately looks up and
 * caches the placement tag. reset forgets the cid and creative id so the next extract looks them
 * up again.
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

public class UnityRewardedAd implements MetaDataExtractor2<Object> {
    public final AdSdk sdk;
    public UnityInterstitialReflectionConfig adapter;
    public String cachedTag = null;
    public String cachedCid = null;
    public String creativeId;

    public UnityRewardedAd(AdSdk sdk) {
        this.sdk = sdk;
        initAdapter();
    }

    /**
     * Reads the registry on each call, so refreshAdapter picks up a config that was replaced
     * there.
     */
    public final void initAdapter() {
        adapter = (UnityInterstitialReflectionConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.UNITY, AdFormat.REWARDED);
    }

    public void refreshAdapter() {
        initAdapter();
    }

    @Override
    public void extract(@NonNull WeakReference<Object> ad) {
        if (cachedCid == null) {
            // The cid lookup stores its result through applyCid (callback id 0). It is skipped once a cid is cached.
            UrlExtractor.extract(
                    ad.get(),
                    adapter.getObjectParams().getActualMd(sdk, AdFormat.REWARDED),
                    result -> ObjectLookup.findInCandidates(
                            ReflectionId.UNITY_REWARDED_CID,
                            result,
                            adapter.getCidParams().getKey(),
                            adapter.getCidParams().getMl(),
                            adapter.getCidParams().getActualMd(sdk, AdFormat.REWARDED),
                            new ReflectionCallbackImpl(this, 0)::onResult
                    )
            );
        }
        // The creative id is derived only while it is null, from whatever cid is cached at that
        // moment. If no cid is cached yet, it stays null and the next extract tries again.
        if (creativeId == null) {
            creativeId = extractCreativeId(cachedCid);
        }
    }

    public String getCreativeId() {
        return this.creativeId;
    }

    @Nullable
    public final String extractCreativeId(@Nullable String extracted) {
        if (extracted != null) {
            // The pattern is compiled on each call from the cid config's reg value.
            Matcher matcher = Pattern.compile(adapter.getCidParams().getReg()).matcher(extracted);
            if (matcher.find()) {
                String group = matcher.group(0);
                if (group != null) {
                    // Keeps the text after the first "=" of the first match; a match "cid=abc"
                    // yields "abc", and one with no value after "=" yields null.
                    String[] parts = group.split("=");
                    return parts.length > 1 ? parts[1] : null;
                }
            }
        }
        return null;
    }



    public String fetchTag(Object placementClass) {
        // A null or empty cached tag triggers a new lookup.
        if (!TextUtils.isEmpty(cachedTag)) {
            return cachedTag;
        }
        ExtractedValue<String> tagWrapper = ObjectLookup.find(
                ReflectionId.UNITY_REWARDED_TAG,
                placementClass,
                adapter.getTagParams().getKey(),
                false,
                adapter.getTagParams().getMl(),
                adapter.getTagParams().getActualMd(sdk, AdFormat.REWARDED)
        );
       if (tagWrapper == null) {
            // When the lookup finds nothing, the cache is left untouched and null is returned.
            return null;
        }
        // Strips the first match of the tag regex from the value before caching it.
        cachedTag = tagWrapper.getValue().replaceFirst(adapter.getTagParams().getReg(), "");
        return cachedTag;
    }


    void applyCid(ExtractedValue<?> cidWrapper) {
        // A null wrapper clears the cached cid.
        cachedCid = cidWrapper != null ? (String) cidWrapper.getValue() : null;
    }

    @Override
    public Object getExtractedData() {
        // Returns the raw cid, not the parsed creative id.
        return cachedCid;
    }

    public void reset() {
        // The cached tag is kept; only the cid and creative id are cleared.
        cachedCid = null;
        creativeId = null;
    }
}
