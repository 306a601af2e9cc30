// Stand-in of the Mintegral SDK's full-screen video activity (the Mintegral SDK is not served).
package com.mbridge.msdk.reward.player;

import android.app.Activity;

public class MBRewardVideoActivity extends Activity {
}
