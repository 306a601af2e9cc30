/*
 * Builds a player view tree in render(), then drives the CustomVideoView it created through
 * prepareVideo, start, pause and stop. The video view reports each state change to onVideoState,
 * which records it and dispatches to the one-shot prepared listener, the start, completion and
 * error listeners, and the tracking beacons of the matching VAST event. While playing,
 * progressTicker repeats every 250 ms on the player view to update the progress bar and the timer.
 * render must run before any playback call, addProgressBar or dpToPx, because they use the views
 * it creates.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.ads.ads.AdUnit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import radio.serbia.R;

/**
 * A video player view: the video surface with an optional timer, sound control and progress bar.
 * Features are set before render(). Playback waits while the player is not viewable.
 */
public final class VideoPlayer {
    public RelativeLayout playerView;
    public View backgroundView;
    public ProgressBar progressBar;
    public CustomVideoView videoView;
    public TextView timerView;
    public View soundControlView;
    public View cornerView;
    /**
     * Only start() reads this flag; resume() starts playback whatever its value.
     */
    public boolean viewable = true;
    public WeakReference<CustomVideoView> playbackRef;
    /**
     * Holds the last state the video view reported, written before any listener runs.
     */
    public int playerState;
    public Uri uri;
    public AdUnit adUnit;
    /**
     * Maps an event name to its beacon URLs. VastAd replaces this map with its own shared one.
     */
    public Map<String, List<String>> trackingEvents = new HashMap<>();
    public final List<OnCompletionListener> onCompletionListeners = new ArrayList<>();
    public final List<OnStartListener> onStartListeners = new ArrayList<>();
    public final List<OnErrorListener> onErrorListeners = new ArrayList<>();
    public final List<OnSkipListener> onSkipListeners = new ArrayList<>();
    public final Map<String, Boolean> features = new HashMap<>();
    public final Map<String, Integer> options = new HashMap<>();
    public OnPreparedListener preparedListener;
    /**
     * Ensures the "start" beacons and start listeners fire once per prepared video, not on every
     * return to playing.
     */
    private boolean startSignaled;

    public void setFeature(String name, boolean on) {
        features.put(name, on);
    }

    public boolean isFeatureSet(String name) {
        // An absent feature reads as null, which is not TRUE, so unset features count as off.
        return Boolean.TRUE.equals(features.get(name));
    }

    /**
     * The value comes first and the name second, the reverse of setFeature.
     */
    public void setOption(int value, String name) {
        options.put(name, value);
    }

    public void addOnStartListener(OnStartListener listener) {
        onStartListeners.add(listener);
    }

    public void addOnCompletionListener(OnCompletionListener listener) {
        onCompletionListeners.add(listener);
    }

    public void addOnErrorListener(OnErrorListener listener) {
        onErrorListeners.add(listener);
    }

    public void addOnSkipListener(OnSkipListener listener) {
        onSkipListeners.add(listener);
    }

    /**
     * Calling this again builds new views and rewires only the new video view. Features set after
     * this call have no effect on the built view.
     */
    public void render(Context context) {
        playerView = new RelativeLayout(context);
        videoView = new CustomVideoView(context);
        videoView.setId(R.string.dioVideoView);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playerView.addView(videoView, videoParams);
        playbackRef = new WeakReference<>(videoView);
        // Every state change of the video view enters onVideoState through this listener.
        videoView.onStateChangeListener = new CustomVideoView.OnStateChangeListener() {
            @Override
            public void onStateChanged(int state) {
                onVideoState(state);
            }
        };
        if (isFeatureSet("showTimer")) {
            timerView = new TextView(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            playerView.addView(timerView, lp);
        }
        if (isFeatureSet("soundControl")) {
            final TextView sound = new TextView(context);
            // The label starts as "Sound off" and is changed only by clicks.
            sound.setText("Sound off");
            sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click flips the muted flag of the video view and then sets the label
                    // from the new value.
                    videoView.setMuted(!videoView.muted);
                    sound.setText(videoView.muted ? "Sound off" : "Sound on");
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_START);
            soundControlView = sound;
            playerView.addView(sound, lp);
        }
    }

    /**
     * Opens the video; the listener, if any, hears when it is ready to play.
     */
    public void prepareVideo(Uri uri, OnPreparedListener listener) {
        this.uri = uri;
        preparedListener = listener;
        // A fresh video may fire its start events again.
        startSignaled = false;
        videoView.setVideoUri(uri);
    }

    /**
     * Plays the video from positionSec, opening it first when it is not the prepared one.
     */
    public void start(Uri uri, double positionSec) {
        // Re-opens the video when the URI differs from the prepared one, or the view is in state 0
        // or -1 (-1 is the state onVideoState treats as an error). Re-opening through this path
        // clears any pending prepared listener.
        if (!uri.equals(this.uri) || videoView.currentState == 0 || videoView.currentState == -1) {
            prepareVideo(uri, null);
        }
        // Seeking needs a media player at state 2 or above. For example, positionSec 1.5 becomes
        // seekTo(1500) milliseconds. Right after a re-prepare the state is usually lower, so the
        // seek is skipped.
        if (positionSec > 0 && videoView.mediaPlayer != null && videoView.currentState >= 2) {
            videoView.mediaPlayer.seekTo((int) (positionSec * 1000));
        }
        // When not viewable, the video is prepared and possibly seeked but left unstarted until
        // resume().
        if (viewable) {
            videoView.start();
        }
    }

    public void resume() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void stop() {
        videoView.stopPlayback();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void addProgressBar(ProgressBar bar) {
        progressBar = bar;
        // The bar is added with default layout params. The ticker fills it only once the duration
        // is known.
        playerView.addView(bar);
    }

    public int dpToPx(int dp) {
        // Truncates toward zero: 16 dp at a density of 2.0 gives 32 px, and 3 dp at 1.5 gives 4
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                playerView.getResources().getDisplayMetrics());
    }

    /**
     * Sends the VAST tracking beacons of an event ("start", "complete", "click", ...).
     */
    public void signalEvent(String event) {
        List<String> urls = trackingEvents.get(event);
        // Nothing is sent when the event has no URLs or no ad unit is set. Otherwise every URL
        // goes through callBeacon, in list order.
        if (urls != null && adUnit != null) {
            for (String url : urls) {
                adUnit.callBeacon(url);
            }
        }
    }

    public void onVideoState(int state) {
        playerState = state;
        // State 2 fires the prepared listener once. It is cleared before the call, so a listener
        // that prepares another video can install a new one.
        if (state == 2 && preparedListener != null) {
            OnPreparedListener listener = preparedListener;
            preparedListener = null;
            listener.onPrepared();
        } else if (state == 3) {
            // Entering state 3 again, for example after a pause, skips the beacons and listeners
            // but restarts the ticker.
            if (!startSignaled) {
                startSignaled = true;
                signalEvent("start");
                for (OnStartListener listener : new ArrayList<>(onStartListeners)) {
                    listener.onStart();
                }
            }
            // Removing first keeps repeated state-3 reports from stacking several ticker loops.
            playerView.removeCallbacks(progressTicker);
            playerView.post(progressTicker);
        } else if (state == 5) {
            signalEvent("complete");
            for (OnCompletionListener listener : new ArrayList<>(onCompletionListeners)) {
                listener.onComplete();
            }
        } else if (state == -1) {
            for (OnErrorListener listener : new ArrayList<>(onErrorListeners)) {
                // Listeners receive zeros for what and extra, and a message naming the URI.
                listener.onError(0, 0, "cannot play " + uri);
            }
        }
    }

    public final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // The loop ends when playback stops. The next state-3 report posts it again.
            if (!isPlaying() || videoView.mediaPlayer == null) {
                return;
            }
            int position = videoView.mediaPlayer.getCurrentPosition();
            int duration = videoView.mediaPlayer.getDuration();
            if (progressBar != null && duration > 0) {
                progressBar.setMax(duration);
                progressBar.setProgress(position);
            }
            if (timerView != null) {
                // Shows whole seconds left, rounded down: duration 30000 and position 12400 give
                // 17. The max keeps it at 0 if the position passes the duration.
                timerView.setText(String.format(Locale.US, "%d", Math.max(0, (duration - position) / 1000)));
            }
            playerView.postDelayed(this, 250);
        }
    };

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnStartListener {
        void onStart();
    }

    public interface OnCompletionListener {
        void onComplete();
    }

    public interface OnErrorListener {
        void onError(int what, int extra, String message);
    }

    public interface OnSkipListener {
        void onSkip();
    }
}
