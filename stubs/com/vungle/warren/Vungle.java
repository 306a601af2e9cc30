// Stand-in of the Vungle (6.x) SDK's entry point (the Vungle SDK is not served): plays a loaded
// Advertisement in VungleActivity.
package com.vungle.warren;

import android.content.Context;
import android.content.Intent;

import com.vungle.warren.model.Advertisement;
import com.vungle.warren.ui.VungleActivity;

public final class Vungle {
    public static Advertisement playing;
    public static PlayAdCallback playingCallback;

    private Vungle() {
    }

    public static void playAd(Context context, Advertisement advertisement, PlayAdCallback callback) {
        playing = advertisement;
        playingCallback = callback;
        context.startActivity(new Intent(context, VungleActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
