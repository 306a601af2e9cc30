/*
 * Reads the "native" section of a network config JSON and maps its "data" object to a details
 * object with Gson. A null config, or a missing or non-object "native", leaves an empty section,
 * and a missing "data" yields a default-constructed details object.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class NativeAdConfig {

    public final Gson gson = new GsonBuilder().create();

    public RefJsonConfigAdNetworksDetails config;

    public JSONObject nativeData = new JSONObject();

    public NativeAdConfig(JSONObject configJson) {
        if (configJson != null) {
            if (configJson.has("native")) {
                JSONObject nativeJson = configJson.optJSONObject("native");
                if (nativeJson != null) {
                    nativeData = nativeJson;
                }
            }
        }
        parseData();
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getConfig() {
        return this.config;
    }

    public final void parseData() {
        JSONObject data = nativeData.optJSONObject("data");
        if (data == null) {
            config = new RefJsonConfigAdNetworksDetails();
        } else {
            // The JSON is re-serialized to text because Gson parses strings, not org.json objects.
            config = gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
