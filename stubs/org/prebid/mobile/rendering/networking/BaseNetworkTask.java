// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.rendering.networking;

/** A finished bid request: get() gives its result, the response that the run or test hands in. */
public class BaseNetworkTask {
    private final GetUrlResult result = new GetUrlResult();

    public BaseNetworkTask(String responseString) {
        result.responseString = responseString;
    }

    /**
     * No request runs; get() returns the given response at once.
     */
    public Object get() {
        return result;
    }

    public static class GetUrlResult {
        public String responseString;
    }
}
