/*
 * Adds one public flag to a plain Activity that records whether a video is playing; the setter
 * only stores the value.
 */
package com.calsavex.ads.ads;

import android.app.Activity;

/**
 * The activity a full-screen ad runs in; inline ads have none.
 */
public class AdActivity extends Activity {
    public boolean videoPlaying;

    public void setVideoPlaying(boolean videoPlaying) {
        this.videoPlaying = videoPlaying;
    }
}
