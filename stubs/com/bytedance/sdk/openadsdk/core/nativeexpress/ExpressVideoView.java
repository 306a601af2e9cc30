// Stand-in of the Pangle SDK's express video view (the Pangle SDK is not served): the view of a
// banner's video, which plays with or without sound.
package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.widget.FrameLayout;

public class ExpressVideoView extends FrameLayout {
    private boolean soundMute;

    public ExpressVideoView(Context context) {
        super(context);
    }

    public void setSoundMute(boolean mute) {
        soundMute = mute;
    }

    public boolean isSoundMute() {
        return soundMute;
    }
}
