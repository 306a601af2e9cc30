// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.api.exceptions;

/** Why a Prebid ad failed to load or show. */
public class AdException extends Exception {
    public AdException(String type, String message) {
        super(type + ": " + message);
    }
}
