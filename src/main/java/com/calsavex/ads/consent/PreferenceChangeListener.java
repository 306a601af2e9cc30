/*
 * Keeps ConsentIManager.cmpData current after construction: it is registered on the default
 * SharedPreferences, and when one of the eighteen IAB TCF keys changes it rereads that key through
 * CMPStorage and writes it into the manager's cmpData under the same name. The switch lists the
 * same keys as the ConsentIManager constructor, so a key added to one list must be added to the
 * other for the initial snapshot and the later updates to agree.
 */
package com.calsavex.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calsavex.ads.consent.iab.CMPStorage;

import org.json.JSONException;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The manager whose cmpData is updated; the manager also holds this listener in a field, so
     * the two live together.
     */
    public final ConsentIManager manager;
    /**
     * The preferences instance this listener was registered on; callbacks from any other instance
     * are ignored.
     */
    public final SharedPreferences preferences;
    /**
     * Context passed to CMPStorage.getValue on every reread.
     */
    public final Context context;

    public PreferenceChangeListener(ConsentIManager consentManager, SharedPreferences prefs, Context context) {
        manager = consentManager;

        preferences = prefs;
        this.context = context;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences p1, String key) {
        // Events from any preferences instance other than the one stored at construction are
        // dropped here.
        if(!p1.equals(preferences)) {return;}
        try {
            // A null key, possible on some Android versions when prefs are cleared, is ignored
            // before the string switch. Only the listed TCF keys are copied; any other key is
            // ignored. Each case rereads the value through CMPStorage instead of using p1, so the
            // stored value and cmpData are read the same way.
            if (key == null) {return;}
            switch (key) {
                // For example, when a new IABTCF_CmpSdkID is written, this case replaces that one
                // entry in cmpData and leaves the other seventeen untouched.
                case "IABTCF_CmpSdkID":
                    manager.cmpData.put("IABTCF_CmpSdkID", CMPStorage.getValue("IABTCF_CmpSdkID", context));
                    break;

                case "IABTCF_CmpSdkVersion":
                    manager.cmpData.put("IABTCF_CmpSdkVersion", CMPStorage.getValue("IABTCF_CmpSdkVersion", context));
                    break;

                case "IABTCF_PolicyVersion":
                    manager.cmpData.put("IABTCF_PolicyVersion", CMPStorage.getValue("IABTCF_PolicyVersion", context));
                    break;

                case "IABTCF_gdprApplies":
                    manager.cmpData.put("IABTCF_gdprApplies", CMPStorage.getValue("IABTCF_gdprApplies", context));
                    break;

                case "IABTCF_PublisherCC":
                    manager.cmpData.put("IABTCF_PublisherCC", CMPStorage.getValue("IABTCF_PublisherCC", context));
                    break;

                case "IABTCF_PurposeOneTreatment":
                    manager.cmpData.put("IABTCF_PurposeOneTreatment", CMPStorage.getValue("IABTCF_PurposeOneTreatment", context));
                    break;

                case "IABTCF_UseNonStandardStacks":
                    manager.cmpData.put("IABTCF_UseNonStandardStacks", CMPStorage.getValue("IABTCF_UseNonStandardStacks", context));
                    break;

                // If getValue returns null here, put drops the entry from cmpData rather than
                // storing null, just as the constructor's copy does.
                case "IABTCF_TCString":
                    manager.cmpData.put("IABTCF_TCString", CMPStorage.getValue("IABTCF_TCString", context));
                    break;

                case "IABTCF_VendorConsents":
                    manager.cmpData.put("IABTCF_VendorConsents", CMPStorage.getValue("IABTCF_VendorConsents", context));
                    break;

                case "IABTCF_VendorLegitimateInterests":
                    manager.cmpData.put("IABTCF_VendorLegitimateInterests", CMPStorage.getValue("IABTCF_VendorLegitimateInterests", context));
                    break;

                case "IABTCF_PurposeConsents":
                    manager.cmpData.put("IABTCF_PurposeConsents", CMPStorage.getValue("IABTCF_PurposeConsents", context));
                    break;

                case "IABTCF_PurposeLegitimateInterests":
                    manager.cmpData.put("IABTCF_PurposeLegitimateInterests", CMPStorage.getValue("IABTCF_PurposeLegitimateInterests", context));
                    break;

                case "IABTCF_SpecialFeaturesOptIns":
                    manager.cmpData.put("IABTCF_SpecialFeaturesOptIns", CMPStorage.getValue("IABTCF_SpecialFeaturesOptIns", context));
                    break;

                case "IABTCF_PublisherRestrictions":
                    manager.cmpData.put("IABTCF_PublisherRestrictions", CMPStorage.getValue("IABTCF_PublisherRestrictions", context));
                    break;

                case "IABTCF_PublisherConsent":
                    manager.cmpData.put("IABTCF_PublisherConsent", CMPStorage.getValue("IABTCF_PublisherConsent", context));
                    break;

                case "IABTCF_PublisherLegitimateInterests":
                    manager.cmpData.put("IABTCF_PublisherLegitimateInterests", CMPStorage.getValue("IABTCF_PublisherLegitimateInterests", context));
                    break;

                case "IABTCF_PublisherCustomPurposesConsents":
                    manager.cmpData.put("IABTCF_PublisherCustomPurposesConsents", CMPStorage.getValue("IABTCF_PublisherCustomPurposesConsents", context));
                    break;

                case "IABTCF_PublisherCustomPurposesLegitimateInterests":
                    manager.cmpData.put("IABTCF_PublisherCustomPurposesLegitimateInterests", CMPStorage.getValue("IABTCF_PublisherCustomPurposesLegitimateInterests", context));
                    break;
            }
        } catch (JSONException ex) {
            Log.e("com.calsavex.ads.consent", ex.getLocalizedMessage());
        }
    }
}
