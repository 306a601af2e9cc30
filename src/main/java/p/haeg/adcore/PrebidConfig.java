/*
 * Holds reflection settings deserialized by Gson, each field bound to the JSON key in its
 * @SerializedName. The getters return the fields unchanged, and nothing is computed here. The
 * single-object fields stay null when their key is missing from the JSON.
 */
package p.haeg.adcore;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.EmptyList;

public class PrebidConfig {

    @SerializedName("ad_data")
    private RefJsonConfigAdNetworksDetails adData;

    @SerializedName("ad_uuid")
    private RefGenericConfigAdNetworksDetails adUuid;

    @SerializedName("ad_uuid_regex_list")
    private final List<RefStringConfigAdNetworksDetails> adUuidRegexList = EmptyList.INSTANCE;

    @SerializedName("adapters")
    private final List<String> adapters = EmptyList.INSTANCE;

    @SerializedName("a_dialog")
    private RefGenericConfigAdNetworksDetails aDialog;

    @SerializedName("p_data")
    private RefGenericConfigAdNetworksDetails pData;

    @SerializedName("p_uuid")
    private RefGenericConfigAdNetworksDetails pUuid;

    @SerializedName("wv")
    private RefGenericConfigAdNetworksDetails wv;

    @SerializedName("adpc")
    private RefDynamicPollerConfigAdNetworksDetails adpc;

    /**
     * Null if adpc was missing from the JSON.
     */
    public final RefDynamicPollerConfigAdNetworksDetails getAdpc() {
        return adpc;
    }

    public final RefJsonConfigAdNetworksDetails getAdData() {
        return adData;
    }

    public final RefGenericConfigAdNetworksDetails getAdUuid() {
        return adUuid;
    }

    public final List<RefStringConfigAdNetworksDetails> getAdUuidRegexList() {
        return adUuidRegexList;
    }

    public final List<String> getAdapters() {
        return adapters;
    }

    public final RefGenericConfigAdNetworksDetails getADialog() {
        return aDialog;
    }

    public final RefGenericConfigAdNetworksDetails getPData() {
        return pData;
    }

    public final RefGenericConfigAdNetworksDetails getPUuid() {
        return pUuid;
    }

    public final RefGenericConfigAdNetworksDetails getWv() {
        return wv;
    }
}
