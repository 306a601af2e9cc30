/*
 * Parses the "banner" object of the network configuration into three typed sections, "data", "wv"
 * and "fview". Each is re-serialised with JSONObject.toString and read with Gson. A missing or
 * non-object section yields an empty default instance, so all three getters return non-null values
 * after construction. GamBannerPlayer.resolveAdView reads the fview section's metadata to locate
 * the banner view.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;

import org.json.JSONObject;

public class FacebookBannerConfig {

    public final Gson gson;
    public RefJsonConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefGenericConfigAdNetworksDetails fviewConfig;

    public JSONObject bannerJson;
    public FacebookBannerConfig(JSONObject root) {
        gson = new Gson();
        bannerJson = new JSONObject();
        if (root != null && root.optJSONObject("banner") != null) {
            // Only an object "banner" replaces the empty default.
            bannerJson = root.optJSONObject("banner");
        }
        loadAll();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getFviewConfig() {
        return fviewConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    /**
     * The load methods are final, so loadAll, called from the constructor, cannot run a subclass
     * override on a partly built object.
     */
    public final void loadDataConfig() {
        JSONObject dataJson = bannerJson.optJSONObject("data");
        if (dataJson == null) {
            this.dataConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            String jsonStr = dataJson.toString();
            // If a value does not match the field types of the model class, Gson throws
            // JsonSyntaxException, which escapes the constructor.
            this.dataConfig = gson.fromJson(jsonStr, RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void loadFviewConfig() {
        JSONObject fviewJson = bannerJson.optJSONObject("fview");
        if(fviewJson == null) {
            this.fviewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            String jsonStr = fviewJson.toString();
            this.fviewConfig = gson.fromJson(jsonStr, RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * Each load reads only bannerJson and sets only its own field, so the order is free. Calling
     * loadAll again re-parses whatever bannerJson now holds.
     */
    public final void loadAll() {
        loadDataConfig();
        loadWvConfig();
        loadFviewConfig();
    }

    public final void loadWvConfig() {
        JSONObject wvJson = bannerJson.optJSONObject("wv");
        if(wvJson == null) {
            this.wvConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            String jsonStr = wvJson.toString();
            this.wvConfig = gson.fromJson(jsonStr, RefGenericConfigAdNetworksDetails.class);
        }
    }
}
