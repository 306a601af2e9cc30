/*
 * Builds a consent snapshot when constructed: IAB TCF values are copied from storage into cmpData,
 * and the two SDK consent states are parsed from the private "com.calsavex" preferences into int
 * fields. After the first copy, a PreferenceChangeListener registered on the default preferences
 * keeps cmpData in step as the TCF keys change. Readers use the public fields directly; no other
 * methods are exposed.
 */
package com.calsavex.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calsavex.ads.consent.iab.CMPStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads IAB TCF values into cmpData and the SDK's own consent states from the "com.calsavex" prefs.
 */
public final class ConsentIManager {
    public SharedPreferences defaultPrefs;
    public SharedPreferences consentPrefs;

    /**
     * Keys are the IABTCF_ names themselves; if CMPStorage.getValue returns null for one,
     * JSONObject.put removes that key instead of storing null.
     */
    public JSONObject cmpData = new JSONObject();
    public int consentState;
    public int gdprState;

    // SharedPreferences only keeps weak references to its listeners, so one is held here.
    private PreferenceChangeListener preferenceChangeListener;

    /**
     * The same Context is handed to the listener, which uses it for every later reread through
     * CMPStorage.
     */
    public ConsentIManager(Context context) {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // One try covers all eighteen puts, so a JSONException stops the copy at that key and
            // leaves the later keys absent until the listener sees them change.
            cmpData.put("IABTCF_CmpSdkID", CMPStorage.getValue("IABTCF_CmpSdkID", context));
            cmpData.put("IABTCF_CmpSdkVersion", CMPStorage.getValue("IABTCF_CmpSdkVersion", context));
            cmpData.put("IABTCF_PolicyVersion", CMPStorage.getValue("IABTCF_PolicyVersion", context));
            cmpData.put("IABTCF_gdprApplies", CMPStorage.getValue("IABTCF_gdprApplies", context));

            cmpData.put("IABTCF_PublisherCC", CMPStorage.getValue("IABTCF_PublisherCC", context));

            cmpData.put("IABTCF_PurposeOneTreatment", CMPStorage.getValue("IABTCF_PurposeOneTreatment", context));
            cmpData.put("IABTCF_UseNonStandardStacks", CMPStorage.getValue("IABTCF_UseNonStandardStacks", context));

            cmpData.put("IABTCF_TCString", CMPStorage.getValue("IABTCF_TCString", context));
            cmpData.put("IABTCF_VendorConsents", CMPStorage.getValue("IABTCF_VendorConsents", context));
            cmpData.put("IABTCF_VendorLegitimateInterests", CMPStorage.getValue("IABTCF_VendorLegitimateInterests", context));
            cmpData.put("IABTCF_PurposeConsents", CMPStorage.getValue("IABTCF_PurposeConsents", context));
            cmpData.put("IABTCF_PurposeLegitimateInterests", CMPStorage.getValue("IABTCF_PurposeLegitimateInterests", context));
            cmpData.put("IABTCF_SpecialFeaturesOptIns", CMPStorage.getValue("IABTCF_SpecialFeaturesOptIns", context));
            cmpData.put("IABTCF_PublisherRestrictions", CMPStorage.getValue("IABTCF_PublisherRestrictions", context));

            cmpData.put("IABTCF_PublisherConsent", CMPStorage.getValue("IABTCF_PublisherConsent", context));
            cmpData.put("IABTCF_PublisherLegitimateInterests", CMPStorage.getValue("IABTCF_PublisherLegitimateInterests", context));
            cmpData.put("IABTCF_PublisherCustomPurposesConsents", CMPStorage.getValue("IABTCF_PublisherCustomPurposesConsents", context));
            cmpData.put("IABTCF_PublisherCustomPurposesLegitimateInterests", CMPStorage.getValue("IABTCF_PublisherCustomPurposesLegitimateInterests", context));
        } catch (JSONException e) {
            Log.e("com.calsavex.ads.consent", e.getLocalizedMessage());
        }

        // Registering after the initial copy means the listener only has to handle later edits to
        // the same keys.
        preferenceChangeListener = new PreferenceChangeListener(this, defaultPrefs, context);
        defaultPrefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        consentPrefs = context.getSharedPreferences("com.calsavex", Context.MODE_PRIVATE);

        // A missing key reads as "UNKNOWN", which ConsentState$EnumUnboxingLocalUtility.valueOf
        // turns into an int; any name it rejects with IllegalArgumentException falls back to 3.
        String csState = consentPrefs.getString("consentState", "UNKNOWN");

        try {
            consentState = ConsentState$EnumUnboxingLocalUtility.valueOf(csState);
        } catch (IllegalArgumentException ex) {
            consentState = 3;
        }

        // The "gdpr" key is parsed the same way into gdprState, with the same fallback to 3.
        String gdprStateStr = consentPrefs.getString("gdpr", "UNKNOWN");
        try {
            gdprState = ConsentState$EnumUnboxingLocalUtility.valueOf(gdprStateStr);
        } catch (IllegalArgumentException ex) {
            gdprState = 3;
        }

        String cmpGac = consentPrefs.getString("consentWordingChanged", "");
        long consentTs = consentPrefs.getLong("consentLastChangeTs", 0);
        boolean consentChanged = consentPrefs.getBoolean("consentChanged", false);
    }
}
