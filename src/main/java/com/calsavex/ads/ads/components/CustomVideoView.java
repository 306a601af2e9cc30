/*
 * Wraps a MediaPlayer in a SurfaceView, mirrors its state in currentState and reports every change
 * to onStateChangeListener. setVideoUri creates a new player and prepares it asynchronously, while
 * start, pause and setMuted act on currentState rather than querying the player. The surface and
 * the player can arrive in either order, and whichever comes second attaches the display.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * A surface with its own MediaPlayer. States: 0 idle, 1 preparing, 2 prepared, 3 playing,
 * 4 paused, 5 completed, -1 error. A start asked for before the player is prepared waits in
 * pendingItems. Playback starts muted; unmuting takes transient audio focus.
 */
public final class CustomVideoView extends SurfaceView implements SurfaceHolder.Callback {
    public MediaPlayer mediaPlayer;
    public final List<Runnable> pendingItems = new ArrayList<>();
    public int currentState;
    public int audioFocusType;
    public AudioManager audioManager;
    public OnStateChangeListener onStateChangeListener;
    public boolean muted = true;

    public CustomVideoView(Context context) {
        super(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        getHolder().addCallback(this);
    }

    public void setVideoUri(Uri uri) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Queued starts belonged to the old source, so they are dropped along with its player.
        pendingItems.clear();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set directly, before setMuted, because setMuted skips the volume while the state
                // is 1; this way the stored muted value reaches the newly prepared player.
                currentState = 2;
                setMuted(muted);
                setState(2);
                // The queue is copied and cleared before running, so a start that queues again
                // cannot loop; each queued start now finds state 2 and plays.
                List<Runnable> pending = new ArrayList<>(pendingItems);
                pendingItems.clear();
                for (Runnable item : pending) {
                    item.run();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(5);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(-1);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            // If the surface is not ready yet, surfaceCreated attaches it later.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(getHolder());
            }
            // Set before prepareAsync, so a start called from now on is queued rather than
            // dropped.
            setState(1);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("CustomVideoView", "Cannot open " + uri + ": " + e);
            setState(-1);
        }
    }

    public void start() {
        // For example, two start calls during preparation queue two items: after prepare, the
        // first moves to 3 and the second, seeing 3, does nothing. Calls in state 0, 3 or -1 are
        // ignored.
        if (currentState == 2 || currentState == 4 || currentState == 5) {
            mediaPlayer.start();
            setState(3);
        } else if (currentState == 1) {
            pendingItems.add(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
    }

    public void pause() {
        if (currentState == 3) {
            mediaPlayer.pause();
            setState(4);
        }
    }

    public boolean isPlaying() {
        return currentState == 3;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            pendingItems.clear();
            setState(0);
        }
        // Focus is given up even when no player is held, and a second call finds nothing left to
        // release.
        if (audioFocusType != 0) {
            audioManager.abandonAudioFocus(null);
            audioFocusType = 0;
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        // Unmuting requests focus only while none is held, and muting gives it back, so focus
        // follows the muted flag.
        if (!muted && audioFocusType == 0) {
            audioFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, audioFocusType);
        } else if (muted && audioFocusType != 0) {
            audioManager.abandonAudioFocus(null);
            audioFocusType = 0;
        }
        // No volume is set while preparing or after an error; a mute chosen during preparation is
        // applied by the prepared listener.
        if (mediaPlayer != null && currentState != 1 && currentState != -1) {
            mediaPlayer.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    public void setState(int state) {
        // Notifies on every call, even when the state is unchanged.
        currentState = state;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChanged(state);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // The player keeps its state without a display until a new surface arrives in
            // surfaceCreated.
            mediaPlayer.setDisplay(null);
        }
    }

    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }
}
