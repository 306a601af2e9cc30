/*
 * Turns one ad network's JSON section into typed config objects using Gson. The constructor takes
 * the object stored under jsonKey in the parent JSON, or an empty object if there is none.
 * parseAll then maps its "raw", "core" and "prebid" sub-objects into rawConfig, coreConfig and
 * prebidConfig. A missing raw or core section gets an empty default instance. A missing prebid
 * section leaves prebidConfig null. Player config lookups go to the inherited getPlayerConfig.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AbstractNetworkConfig extends PlayerConfigHolder implements AdAdapterCallback {

    /**
     * One Gson instance with default settings, shared by every parse method.
     */
    public final Gson gson;

    /**
     * The network's own section. It is never null after construction, so the parse methods can
     * read it without checks.
     */
    public JSONObject configJson;

    /**
     * Set from the "raw" sub-object. It falls back to an empty instance, so getRawConfig does not
     * return null.
     */
    public RefJsonConfigAdNetworksDetails rawConfig;

    public RefJsonConfigAdNetworksDetails coreConfig;

    /**
     * Null whenever the section has no "prebid" object.
     */
    public PrebidConfig prebidConfig;

    public AbstractNetworkConfig(@Nullable JSONObject parentJsonObj, String jsonKey) {
        super(parentJsonObj, jsonKey);
        // Gson must exist before parseAll runs at the end of the constructor, because every parser
        // uses it.
        this.gson = new GsonBuilder().create();
        this.configJson = new JSONObject();
        // optJSONObject returns null both for a missing key and for a non-object value. For
        // example, "admob": "x" keeps the empty object.
        if (parentJsonObj != null &&
                parentJsonObj.optJSONObject(jsonKey) != null) {
            // Only an object value under jsonKey replaces the empty default.
            this.configJson = parentJsonObj.optJSONObject(jsonKey);
        }
        // Runs last, once configJson is final for this load. Each parser reads only configJson.
        parseAll();
    }

    @NonNull
    @Override
    public RefPlayerConfigBase resolvePlayerConfig(AdDataType adDataType, PlayerConfigOwner adOrVastOwner) {
        // Passes straight through to the inherited getPlayerConfig with the same arguments.
        return getPlayerConfig(adDataType, adOrVastOwner);
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getCoreConfig() {
        return coreConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    public final void parseCoreConfig() {
        // For example, "core": [] or no "core" key gives null here, and so the empty default.
        JSONObject jsonConfig = configJson.optJSONObject("core");
        if (jsonConfig == null) {
            this.coreConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            // Gson reads JSON text, not org.json objects, so the section goes through its string
            // form. A "{...}" object string always maps to a non-null instance.
            this.coreConfig = gson.fromJson(jsonConfig.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    @Nullable
    @Override
    public PrebidConfig getPrebidConfig() {
        return prebidConfig;
    }

    public void parseAll() {
        // The three parsers are independent: each reads configJson and writes only its own field,
        // so their order does not matter.
        parseRawConfig();
        parseCoreConfig();
        parsePrebidConfig();
    }

    public final void parsePrebidConfig() {
        JSONObject jsonConfig = configJson.optJSONObject("prebid");
        // Unlike the other sections there is no default: prebidConfig stays null when "prebid" is
        // absent, and the getter says so.
        if ( jsonConfig != null) {
            this.prebidConfig = gson.fromJson(jsonConfig.toString(), PrebidConfig.class);
        }
    }

    public final void parseRawConfig() {
        // Same fallback as parseCoreConfig: a missing or non-object "raw" value gives an empty
        // instance instead of null.
        JSONObject jsonConfig = configJson.optJSONObject("raw");
        if (jsonConfig == null) {
            this.rawConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            this.rawConfig = gson.fromJson(jsonConfig.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

}
