// Stand-in of Mintegral's AdMob custom-event adapter (distributed as an AAR, not served): the
// rewarded video adapter object that AdMob keeps when Mintegral serves its rewarded ad.
package com.mbrg.adapter.custom.rewardbetaadapter;

public class AdmobNewRewardVideoAdapter {
}
