// Stand-in for the Amazon Publisher Services SDK (com.amazon.android:aps-sdk, not served here): only the members this project calls; settings are kept in memory.
package com.amazon.device.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AdRegistration {
    public enum CMPFlavor { GOOGLE_CMP, MOPUB_CMP, CMP_NOT_DEFINED }

    public enum ConsentStatus { EXPLICIT_YES, EXPLICIT_NO, UNKNOWN, CONSENT_NOT_DEFINED }

    public static class SlotGroup {
        private final String name;
        private final List<DTBAdSize> slots = new ArrayList<>();

        public SlotGroup(String name) {
            this.name = name;
        }

        public void addSlot(DTBAdSize size) {
            slots.add(size);
        }

        public String getName() {
            return name;
        }

        public List<DTBAdSize> getSlots() {
            return slots;
        }
    }

    private static String appKey;
    private static final List<SlotGroup> SLOT_GROUPS = new ArrayList<>();
    private static ConsentStatus consentStatus = ConsentStatus.CONSENT_NOT_DEFINED;
    private static CMPFlavor cmpFlavor = CMPFlavor.CMP_NOT_DEFINED;

    private AdRegistration() {
    }

    /**
     * The context is ignored here and a new object is returned on every call; only the key is
     * kept, and isInitialized checks just that.
     */
    public static synchronized AdRegistration getInstance(String key, Context context) {
        appKey = key;
        return new AdRegistration();
    }

    public static synchronized boolean isInitialized() {
        return appKey != null;
    }

    /**
     * Logging, test mode, geolocation and the network info do nothing in this stub, while the APS
     * SDK applies them to its log and its bid requests.
     */
    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void useGeoLocation(boolean use) {
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
    }

    public static synchronized void setCMPFlavor(CMPFlavor flavor) {
        cmpFlavor = flavor;
    }

    public static synchronized CMPFlavor getCMPFlavor() {
        return cmpFlavor;
    }

    public static synchronized void addSlotGroup(SlotGroup group) {
        SLOT_GROUPS.add(group);
    }

    public static synchronized SlotGroup getSlotGroup(String name) {
        for (SlotGroup group : SLOT_GROUPS) {
            if (group.getName().equals(name)) return group;
        }
        return null;
    }

    public static synchronized void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }

    public static synchronized ConsentStatus getConsentStatus() {
        return consentStatus;
    }
}
