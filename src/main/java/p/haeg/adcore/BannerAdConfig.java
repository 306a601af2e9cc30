/*
 * Turns the "banner" object of a network configuration into typed settings. Each section is
 * re-serialised with JSONObject.toString and parsed by Gson into its model class. The constructor
 * picks the source object once, and loadAll fills the five section fields, so the getters return
 * what the last load produced. The "wv", "tag", "html" and "max_adview" sections fall back to
 * empty default instances when absent, while "prebid" has no default.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;

import org.json.JSONObject;

public class BannerAdConfig implements AdAdapterCallback {

    public final Gson gson;
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefJsonConfigAdNetworksDetails tagConfig;
    public RefStringConfigAdNetworksDetails htmlConfig;
    public RefGenericConfigAdNetworksDetails maxAdViewConfig;
    public PrebidConfig prebidConfig;
    /**
     * Public and mutable: calling loadAll again after replacing it re-parses every section from
     * the new object.
     */
    public JSONObject bannerJson;

    /**
     * A null root, or one without an object under "banner", leaves bannerJson empty. Then the four
     * defaulted sections get empty instances and prebidConfig stays null.
     */
    public BannerAdConfig(@Nullable JSONObject root) {
        gson = new Gson();
        bannerJson = new JSONObject();
        // optJSONObject returns null when "banner" is present but not an object, in which case
        // bannerJson stays the empty object.
        if (root != null && root.optJSONObject("banner") != null) {
            bannerJson = root.optJSONObject("banner");
        }
        loadAll();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getHtmlConfig() {
        return htmlConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getMaxAdViewConfig() {
        return maxAdViewConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    @Override
    @NonNull
    public PrebidConfig getPrebidConfig() {
        return prebidConfig;
    }

    /**
     * The load methods are final, so the calls made through loadAll during construction cannot
     * reach a subclass override before that subclass is initialised.
     */
    public final void loadHtmlConfig() {
        JSONObject htmlJson = bannerJson.optJSONObject("html");
        if (htmlJson == null) {
            this.htmlConfig = new RefStringConfigAdNetworksDetails();
        } else {
            String jsonStr = htmlJson.toString();
            // Gson.fromJson throws JsonSyntaxException when a value does not fit the field types
            // of the target class, and that exception escapes through loadAll and the constructor.
            this.htmlConfig = gson.fromJson(jsonStr, RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadMaxAdViewConfig() {
        JSONObject maxAdViewJson = bannerJson.optJSONObject("max_adview");
        if (maxAdViewJson == null) {
            this.maxAdViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            String jsonStr = maxAdViewJson.toString();
            this.maxAdViewConfig = gson.fromJson(jsonStr, RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * The order of these calls is free, because each load reads only bannerJson and writes only
     * its own field.
     */
    public final void loadAll() {
        loadWvConfig();
        loadTagConfig();
        loadHtmlConfig();
        loadMaxAdViewConfig();
        loadPrebidConfig();
    }

    public final void loadPrebidConfig() {
        JSONObject prebidJson = bannerJson.optJSONObject("prebid");
        // There is no else branch. With no "prebid" object the field keeps its previous value,
        // which is null right after construction, so getPrebidConfig can return null.
        if (prebidJson != null) {
            String jsonStr = prebidJson.toString();
            this.prebidConfig = gson.fromJson(jsonStr, PrebidConfig.class);
        }
    }

    public final void loadTagConfig() {
        JSONObject tagJson = bannerJson.optJSONObject("tag");
        if (tagJson == null) {
            this.tagConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            String jsonStr = tagJson.toString();
            this.tagConfig = gson.fromJson(jsonStr, RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void loadWvConfig() {
        JSONObject wvJson = bannerJson.optJSONObject("wv");
        if (wvJson == null) {
            this.wvConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            String jsonStr = wvJson.toString();
            this.wvConfig = gson.fromJson(jsonStr, RefGenericConfigAdNetworksDetails.class);
        }
    }

    @Override
    public RefPlayerConfigBase getPlayerConfig(AdDataType jsonKey, PlayerConfigOwner owner) {
        return null;
    }

}
