/*
 * Contract shared by the players. The caller sets a URL with optional credentials and user agent,
 * prepares asynchronously with a flag for starting playback and a seek position, then controls
 * playback, volume, seeking and the equalizer. State changes and stream metadata come back through
 * the two listener interfaces instead of return values.
 */
package com.garlano.mytunercustomplayer;

/**
 * A stream player: the local ExoPlayer adapter and the remote (cast) player both implement it.
 */
public interface AbstractMediaPlayer {

    interface OnStateListener {
        void onPrepared();

        void onBufferingChanged(boolean isBuffering);

        void onCompletion();

        /**
         * Errors carry a tag naming the reporting player plus two integer codes.
         */
        void onError(String playerTag, int what, int extra);

        void onSeekComplete();

        void onPlayPauseChanged();
    }

    interface OnMetadataListener {
        void onMetadataUpdate(String metadata);
    }

    void setDataSource(String url, String user, String password, String userAgent);

    void prepareAsync(boolean shouldPlay, long safeSeekPosition);

    void reset();

    void play();

    void pause();

    boolean isPlaying();

    boolean isBuffering();

    void release();

    long getCurrentPosition();

    long getDuration();

    void seekTo(long position);

    void seekToDefaultPosition();

    void setVolume(float volume);

    void setOnStateListener(OnStateListener listener);

    void setOnMetadataListener(OnMetadataListener listener);

    String getIcyMetadata();

    void setEqualizerPreset(short preset);

    void initEqualizer();
}
