/*
 * Holds one ad network's configuration, read from the app JSON object under networkKey. The
 * constructor keeps that sub-object, or an empty one, and loadAll turns six sections of it into
 * detail objects with Gson. A section whose key is missing or not an object becomes a freshly
 * built empty instance, so none of the six fields is null once the constructor returns. getMd
 * reads from the "a_cfg" section.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdNetworkConfig3 extends PlayerConfigHolder {

    public final Gson gson = new GsonBuilder().create();
    /**
     * Stays an empty object when the app JSON is null or holds no object under the key, so every
     * loader finds no sections.
     */
    public JSONObject configJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails configDetails;
    public RefGenericConfigAdNetworksDetails adObjectConfig;
    public RefStringConfigAdNetworksDetails dataConfig;
    public RefStringConfigAdNetworksDetails landingPageConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;

    /**
     * Depends on loadConfigDetails having run, which the constructor ensures.
     */
    public int getMd() {
        return configDetails.getMd();
    }

    public AdNetworkConfig3(@Nullable JSONObject appJson, String networkKey) {
        super(appJson, networkKey);
        // optJSONObject returns null both for a missing key and for a non-object value such as a
        // string.
        if (appJson != null && appJson.optJSONObject(networkKey) != null) {
            // Only an object value under the key replaces the empty default.
            this.configJson = appJson.optJSONObject(networkKey);
        }
        // loadAll runs after the field initializers, so gson and configJson are ready.
        loadAll();
    }

    public RefGenericConfigAdNetworksDetails getAdObjectConfig() {
        return adObjectConfig;
    }

    public @NonNull
    RefStringConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefStringConfigAdNetworksDetails getLandingPageConfig() {
        return landingPageConfig;
    }

    public @NonNull
    RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public final void loadConfigDetails() {
        JSONObject configDetailsJson = configJson.optJSONObject("a_cfg");
        if (configDetailsJson == null) {
            configDetails = new RefGenericConfigAdNetworksDetails();
            return;
        }
        // Gson cannot read org.json objects directly, so the section is serialized to text and
        // parsed again.
        this.configDetails = gson.fromJson(configDetailsJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadAdObjectConfig() {
        JSONObject adObjectConfigJson = configJson.optJSONObject("ad_obj");
        if (adObjectConfigJson == null) {
            this.adObjectConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        this.adObjectConfig = gson.fromJson(adObjectConfigJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadDataConfig() {
        JSONObject dataJson = configJson.optJSONObject("data");
        if (dataJson == null) {
            this.dataConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        this.dataConfig = gson.fromJson(dataJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void loadLandingPageConfig() {
        JSONObject landingPageConfigJson = configJson.optJSONObject("l_page");
        if (landingPageConfigJson == null) {
            this.landingPageConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        this.landingPageConfig = gson.fromJson(landingPageConfigJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void loadAll() {
        // Each loader reads only configJson and writes its own field, so the order of these calls
        // does not change the result.
        loadWebViewConfig();
        loadAdObjectConfig();
        loadDataConfig();
        loadLandingPageConfig();
        loadUrlsConfig();
        loadConfigDetails();
    }

    public final void loadUrlsConfig() {
        JSONObject urlsJson = configJson.optJSONObject("urls");
        if (urlsJson == null) {
            this.urlsConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        this.urlsConfig = gson.fromJson(urlsJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadWebViewConfig() {
        JSONObject webViewJson = configJson.optJSONObject("wv");
        if (webViewJson == null) {
            this.webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        this.webViewConfig = gson.fromJson(webViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
