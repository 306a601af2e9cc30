// Stand-in for the Meta Audience Network SDK (com.facebook.android:audience-network-sdk, not served here): only the members this project calls.
package com.facebook.ads;

/** An Audience Network ad of one placement. */
public interface Ad {
    String getPlacementId();
}
