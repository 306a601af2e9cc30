// Stand-in for the ironSource SDK's own ad activity (com.ironsource.sdk:mediationsdk, not served here).
package com.ironsource.sdk.controller;

import android.app.Activity;

public class ControllerActivity extends Activity {
}
