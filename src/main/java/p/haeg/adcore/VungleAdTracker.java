/*
 * Finds the Advertisement model belonging to one placement by walking the ad object with
 * reflection. It caches that model together with a JSON copy used for the creative id, ad id,
 * video detection and extracted data. extract fills the cache at most once: after a match is
 * stored, later calls return at once until clearAdvertisement resets both fields. getAdId and
 * getCreativeId call extract themselves, so callers need no separate extraction step.
 */
package p.haeg.adcore;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.model.Advertisement;

import java.lang.ref.WeakReference;
import java.util.Collection;

import org.json.JSONObject;

public class VungleAdTracker implements MetaDataExtractor2 {
    public final AdFormatConfig adConfig;
    public final AdSdk sdk;
    public final AdFormat adFormat;
    public final ReflectionId mediaOwner;
    public final String placementId;
    public Advertisement advertisement = null;
    public JSONObject videoJson = null;

    public VungleAdTracker(AdFormatConfig adConfig, AdSdk sdk,
                               AdFormat adFormat, ReflectionId mediaOwner, @Nullable String placementId) {

        this.adConfig = adConfig;
        this.sdk = sdk;
        this.adFormat = adFormat;
        this.mediaOwner = mediaOwner;
        // A null placement id is stored as an empty string, so extract compares against a non-null
        // value.
        this.placementId = (placementId == null) ? "" : placementId;

    }

    @Override
    public void extract(@NonNull WeakReference ad){
        // Skips all work once a match is cached; if nothing matches, nothing is stored and the
        // next call searches again.
        if (advertisement == null) {
            // The class check runs first, so the search is skipped when Advertisement is not
            // present at runtime.
            if (ClassUtils.isClassAvailable("com.vungle.warren.model.Advertisement")) {
                Collection<Advertisement> collection = ReflectionUtils.collectInstances(
                        Advertisement.class,
                        ad.get(),
                        adConfig.getGenericConfig().getMd()
                );
                // The first instance whose placementId equals the configured one is kept;
                // instances with a null placementId are skipped.
                for (Advertisement advertisementReflection : collection) {
                    if (advertisementReflection.placementId != null && advertisementReflection.placementId.equals(placementId)) {
                        advertisement = advertisementReflection;
                        videoJson = JsonUtils2.toJsonObject(advertisement);
                        break;
                    }
                }
            }
        }
    }

    @Nullable
    public String getAdId(@NonNull Object ad) {
        // Returns null when extraction finds no matching advertisement.
        extract(new WeakReference<Object>(ad));
        return advertisement != null ? advertisement.getId() : null ;
    }

    public boolean hasVideo() {
        if (videoJson == null) {
            return false;
        }
        // Video means a non-empty videoUrl in the JSON copy; a missing key yields the empty
        // default and so false.
        return !TextUtils.isEmpty(videoJson.optString("videoUrl", ""));
    }

    @Override
    public Object getExtractedData() {
        return videoJson;
    }

    @Nullable
    public String getCreativeId(@Nullable Object obj) {
        extract(new WeakReference<Object>(obj));
        return advertisement != null ? advertisement.getCreativeId() : null;
    }

    @NonNull
    public CreativeType getMediaType() {
        // Reports only VIDEO or UNKNOWN, depending on hasVideo.
        return hasVideo() ? CreativeType.VIDEO : CreativeType.UNKNOWN;
    }

    public void clearAdvertisement() {
        // Both fields are reset together, so the next extract searches again.
        advertisement = null;
        videoJson = null;
    }

    public void release() {
    }

}
