// Stand-in for the Meta Audience Network SDK (com.facebook.android:audience-network-sdk, not served here): only the members this project calls.
package com.facebook.ads;

/** Why an Audience Network ad failed. */
public class AdError {
}
