// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here; media3 replaced it): only the members this project calls.
package com.google.android.exoplayer2;

/** A media player as ad SDKs embed it. */
public interface Player {
    int STATE_READY = 3;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }
    }

    boolean isPlaying();

    void addListener(Listener listener);

    long getDuration();

    float getVolume();

    void setVolume(float volume);

    void stop();

    void clearMediaItems();
}
