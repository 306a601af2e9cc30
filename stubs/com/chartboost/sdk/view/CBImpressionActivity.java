// Stand-in for the Chartboost SDK's full-screen ad activity (com.chartboost.sdk, not served):
// the activity a Chartboost interstitial or rewarded ad shows in, which the SDK's ad holds.
package com.chartboost.sdk.view;

import android.app.Activity;

public class CBImpressionActivity extends Activity {
}
