/*
 * Reads one ad network's section, the JSON object stored under the given key, and turns its "raw"
 * object into a RefStringConfigAdNetworksDetails through Gson. When "raw" is absent, an empty
 * details object is used instead. The constructor calls loadConfig after jsonConfig is set, so a
 * subclass override of loadConfig sees the section, but that subclass's own field initializers
 * have not run yet.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;

import org.json.JSONObject;

public abstract class AdNetworkConfig extends PlayerConfigHolder {
    public final Gson gson = new Gson();
    public JSONObject jsonConfig = new JSONObject();
    public RefStringConfigAdNetworksDetails adNetworkDetails;

    public AdNetworkConfig(@NonNull String str, @Nullable JSONObject jSONObject) {
        super(jSONObject, str);
        if (jSONObject != null && jSONObject.optJSONObject(str) != null) {
            // Only an object value under the key replaces the empty default.
            this.jsonConfig = jSONObject.optJSONObject(str);
        }
        loadConfig();
    }

    public void loadConfig() {
        parseRawConfig();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getAdNetworkDetails() {
        return this.adNetworkDetails;
    }

    public final void parseRawConfig() {
        JSONObject optJSONObject = this.jsonConfig.optJSONObject("raw");
        if (optJSONObject == null) {
            this.adNetworkDetails = new RefStringConfigAdNetworksDetails();
        } else {
            this.adNetworkDetails = this.gson.fromJson(optJSONObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }
}
