// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads;

import android.app.Activity;

/** The screen that the SDK shows its full screen ads in. */
public class AdActivity extends Activity {
}
