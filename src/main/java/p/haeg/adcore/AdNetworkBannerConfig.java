/*
 * Reads a network's "banner" JSON section into four typed sections: "event", "data", "wv" (web
 * view) and "view". Each is parsed once in the constructor. A missing or non-object section
 * becomes an empty default instance, so the getters do not return null. The "prebid" section is
 * not stored; it is parsed again on every getPrebidConfig call. Player config is always a new
 * empty RefPlayerConfigBase, whatever the arguments.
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
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkBannerConfig implements AdAdapterCallback {

    public final Gson gson;

    /**
     * Never null after construction. It is either the parent's "banner" object or an empty object.
     */
    public JSONObject bannerJson;

    public RefGenericConfigAdNetworksDetails viewConfig;
    public RefJsonConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    /**
     * Filled by parseEventConfig with an empty default when "event" is absent.
     */
    public RefStringConfigAdNetworksDetails eventConfig;

    public AdNetworkBannerConfig(@Nullable JSONObject parentJsonObj) {
        // Gson must be ready before parseAll, which the constructor calls last.
        this.gson = new GsonBuilder().create();
        this.bannerJson = new JSONObject();
        if (parentJsonObj != null &&
                parentJsonObj.optJSONObject("banner") != null) {
            // If "banner" is present but not an object, the empty object stays and parseAll
            // uses defaults.
            this.bannerJson = parentJsonObj.optJSONObject("banner");
        }
        parseAll();
    }

    /** The "prebid" section: how a Prebid adapter searches a banner that this network serves for an in-app bid. */
    @Override
    @Nullable
    public PrebidConfig getPrebidConfig() {
        // Parses again on each call, so every call returns a new instance. The result is null when
        // "prebid" is missing or not an object.
        JSONObject prebidJson = bannerJson.optJSONObject("prebid");
        return prebidJson == null ? null : gson.fromJson(prebidJson.toString(), PrebidConfig.class);
    }

    @Override
    @NonNull
    public RefPlayerConfigBase getPlayerConfig(@NonNull AdDataType adDataType, @NonNull PlayerConfigOwner owner) {
        // Ignores both arguments and always returns a new empty config.
        return new RefPlayerConfigBase();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getViewConfig() {
        return viewConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public final void parseViewConfig() {
        JSONObject jsonConfig = bannerJson.optJSONObject("view");
        if (jsonConfig == null) {
            this.viewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            // Gson maps from the section's text form. An object string always yields a non-null
            // instance.
            this.viewConfig = gson.fromJson(jsonConfig.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseDataConfig() {
        JSONObject jsonConfig = bannerJson.optJSONObject("data");
        if (jsonConfig == null) {
            this.dataConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            this.dataConfig = gson.fromJson(jsonConfig.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void parseEventConfig() {
        JSONObject jsonConfig = bannerJson.optJSONObject("event");
        if (jsonConfig == null) {
            this.eventConfig = new RefStringConfigAdNetworksDetails();
        } else {
            this.eventConfig = gson.fromJson(jsonConfig.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    /**
     * Each parser reads only bannerJson and writes its own field, so the order has no effect.
     */
    public final void parseAll() {
        parseEventConfig();
        parseDataConfig();
        parseWebViewConfig();
        parseViewConfig();
    }

    public void parseWebViewConfig() {
        // The web view section is stored under the short key "wv".
        JSONObject jsonConfig = bannerJson.optJSONObject("wv");
        if (jsonConfig == null) {
            this.webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.webViewConfig = gson.fromJson(jsonConfig.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
