/*
 * Builds headline ad units: a shared static builder inflates a cover layout and fills its title,
 * advertiser and button text from the placement, and two nested ad types put their content inside
 * it. The video type prepares playback during preload, either from a downloaded local file (whose
 * pixel size it reads) or straight from the remote URL. On render it sizes the ad area and
 * re-anchors the player's overlays. Both types start a viewability measurer that drives
 * impressions, and the video type also uses it to pause and resume. getView returns the rendered
 * cover layout with click handling attached, and close stops the measurer.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calsavex.ads.Controller;
import com.calsavex.ads.HeadlinePlacement;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.CustomVideoView;
import com.calsavex.ads.ads.components.VideoPlayer;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InfeedAdInterface;
import com.calsavex.ads.ads.supers.VastAd;
import com.calsavex.ads.ads.tools.FileLoader;
import com.calsavex.ads.containers.HeadlineCoverLayout;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import radio.serbia.R;

/**
 * Static builder plus two ad types; it is final and holds no state of its own.
 */
final public class Headline {
    /**
     * Inflated with a null root, so the XML root's own layout params are dropped, which is why
     * params are set in code just below. If the placement lookup or cast fails, the layout is
     * returned with its XML defaults and no text, mode or swipe setting applied.
     */
    public static HeadlineCoverLayout createLayout(String placementId, JSONObject data) {

        String headlineText, buttonText, advertiserText;
        HeadlineCoverLayout coverLayout = (HeadlineCoverLayout) LayoutInflater.from(Controller.getInstance().context).inflate(R.layout.headline_ad_layout, null);


        // Stored on the layout so getView can attach one click listener to both buttons later.
        coverLayout.infeedButton = coverLayout.findViewById(R.id.button_infeed_text);
        coverLayout.headlineButton = coverLayout.findViewById(R.id.button_headline_text);

        boolean showAdvertiser;

        coverLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Catches any Exception, including a ClassCastException when the placement is not a
        // HeadlinePlacement, and then returns early without texts.
        try {
            HeadlinePlacement placement = (HeadlinePlacement) Controller.getInstance().getPlacement(placementId);
            headlineText = placement.headline;
            buttonText = placement.buttonText;
            // optString yields "" when the key is missing, so the isEmpty check below treats a
            // missing name and an empty name the same way.
            advertiserText = data.optString("advertiserName", "");
            showAdvertiser = placement.showAdvertiserName;
            coverLayout.setHeadlineMode(placement.headlineMode);
            coverLayout.setAllowSwipeOff(placement.allowSwipeOff);
        } catch (Exception e) {
            e.printStackTrace();
            return coverLayout;
        }

        // The infeed and headline variants of the title get the same text, and the variable is
        // reused for the second view.
        TextView title = coverLayout.findViewById(R.id.title_infeed_text);
        title.setText(headlineText);

        title = coverLayout.findViewById(R.id.title_headline_text);
        title.setText(headlineText);

        // The advertiser line needs both the placement flag and a non-empty name. Only the infeed
        // view is made visible here; the headline view just receives text and keeps whatever
        // visibility the layout gives it.
        if (showAdvertiser && !advertiserText.isEmpty()) {
            TextView advertiser = coverLayout.findViewById(R.id.advertiser_infeed_text);
            advertiser.setText(advertiserText);
            advertiser.setVisibility(View.VISIBLE);

            advertiser = coverLayout.findViewById(R.id.advertiser_headline_text);
            advertiser.setText(advertiserText);
        }

        // Transparent fill with a white 2-unit stroke and 3-unit corners, sized through
        // AdUnit.getPxToDp.
        TextView button = coverLayout.findViewById(R.id.button_infeed_text);
        GradientDrawable gdButton = new GradientDrawable();
        gdButton.setShape(GradientDrawable.RECTANGLE);
        gdButton.setCornerRadius(AdUnit.getPxToDp(3));
        gdButton.setColor(Color.TRANSPARENT);
        gdButton.setStroke(AdUnit.getPxToDp(2), Color.WHITE);
        button.setBackgroundDrawable(gdButton);
        button.setText(buttonText);

        button = coverLayout.findViewById(R.id.button_headline_text);
        // A new drawable is built for the second button instead of reusing the first, so the two
        // views do not share one drawable's bounds and state.
        gdButton = new GradientDrawable();
        gdButton.setShape(GradientDrawable.RECTANGLE);
        gdButton.setCornerRadius(AdUnit.getPxToDp(3));
        gdButton.setColor(Color.TRANSPARENT);
        gdButton.setStroke(AdUnit.getPxToDp(2), Color.WHITE);
        button.setBackgroundDrawable(gdButton);
        button.setText(buttonText);

        return coverLayout;
    }


    /**
     * VAST video ad shown inside the headline cover layout; implements the infeed interface
     * through getView.
     */
    public static final class HeadlineVideo extends VastAd implements InfeedAdInterface {
        public final ViewabilityMeasurer viewabilityMeasurer;
        public HeadlineCoverLayout coverLayout;
        /**
         * Stays 0 until the cached-file path reads the video metadata; render treats 0 as unknown
         * and uses the declared ad size instead.
         */
        public int videoWidth;
        public int videoHeight;

        public HeadlineVideo(String placementId, JSONObject data, JSONObject response) throws DioSdkInternalException {
            super(placementId, data, response);

            this.viewabilityMeasurer = new ViewabilityMeasurer(50);
        }

        /**
         * A media file that fails to parse ends preload with a preload error before any context or
         * components are set up.
         */
        public void preload() {
            if (!this.parseMediaFile()) {
                this.broadcastPreloadError();
                return;
            }

            this.context = new WeakReference(Controller.getInstance().context);

            this.renderAdComponents();

            // Cached path: FileLoader downloads the file, and onLoaded marks the ad loaded,
            // prepares the player from the local URI and reads the pixel size. The other path
            // prepares directly from the remote URL, so videoWidth and videoHeight stay 0.
            if (this.preloadAndCacheVideo) {
                FileLoader loader = new FileLoader(this.url);
                loader.listener = new FileLoader.OnLoadedListener() {
                    public void onLoaded() {
                        try {
                            HeadlineVideo.this.loaded = true;

                            HeadlineVideo.this.player.prepareVideo(loader.getUri(), HeadlineVideo.this.onVideoPlayerPreparedListener);

                            {
                                Log.i("VastAd", "Media file loaded successfully");
                                Controller.getInstance().logMessage(3, "Media file loaded successfully", "VastAd");
                            }

                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

                            try {
                                metaRetriever.setDataSource(loader.getUri().toString());
                                // If extractMetadata returns null, parseInt throws
                                // NumberFormatException. The inner catch swallows it, so the size
                                // stays 0 and the retriever is still released below.
                                videoWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                videoHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            } catch (Exception e) {
                                Log.i("VastAd", "Can't get metadata from video");
                                e.printStackTrace();
                            }

                            metaRetriever.release();
                        } catch (Throwable thrown) {
                            throw sneakyThrow(thrown);
                        }
                    }

                    public void onLoadError() {
                        HeadlineVideo.this.broadcastPreloadError();
                    }

                    // Rethrows checked exceptions without declaring them
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                };
                loader.exec();
            } else {
                this.player.prepareVideo(Uri.parse(this.url), this.onVideoPlayerPreparedListener);
            }

            // Reached on both paths right after loading is started, whatever the loader's outcome;
            // onLoadError only broadcasts the preload error.
            this.callMetricAdLoad();
        }

        public void render(Context context) throws DioSdkInternalException {
            this.context = new WeakReference(context);
            this.coverLayout = Headline.createLayout(this.placementId, this.data);

            final ConstraintLayout adContainer = this.coverLayout.findViewById(R.id.reserved_for_ad);
            final ConstraintLayout.LayoutParams adContainerParams = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();

            int dHeight = Controller.getInstance().deviceDescriptor.getPxHeight();
            int dWidth = Controller.getInstance().deviceDescriptor.getPxWidth();

            RelativeLayout.LayoutParams coverLayoutParams;

            int adHeight;

            // Float division keeps the ratio from truncating to 0. Example: a 1280x720 video on a
            // 1080-px-wide device gives 720/1280*1080 = 607. Without metadata, getHeight/getWidth
            // supply the ratio.
            if (this.videoWidth != 0 && this.videoHeight != 0) {
                adHeight = (int) ((float) this.videoHeight / this.videoWidth * dWidth);
            } else {
                adHeight = (int) ((float) this.getHeight() / this.getWidth() * dWidth);
            }
            // The height is capped only when it exceeds both the device width and a third of the
            // device height. Example: 1080x2340 screen, portrait 1080x1920 video gives 1920 > 1080
            // and > 780, so the height becomes 780 with ratio "1080:780".
            if (adHeight > dWidth && adHeight > dHeight / 3) {
                adHeight = dHeight / 3;

                adContainerParams.dimensionRatio = dWidth + ":" + adHeight;
                // The cover is the ad height plus a fixed getPxToDp(60) extra for the rest of the
                // layout.
                coverLayoutParams = new RelativeLayout.LayoutParams(dWidth, AdUnit.getPxToDp(60) + adHeight);

                ConstraintLayout.LayoutParams videoPlayerContainerParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // 0 is ConstraintLayout's PARENT_ID, so the player view fills the capped container
                // and is centred horizontally between the parent's start and end.
                videoPlayerContainerParams.endToEnd = 0;
                videoPlayerContainerParams.startToStart = 0;
                this.player.playerView.setLayoutParams(videoPlayerContainerParams);
            } else {
                adContainerParams.dimensionRatio = dWidth + ":" + adHeight;
                coverLayoutParams = new RelativeLayout.LayoutParams(dWidth, AdUnit.getPxToDp(60) + adHeight);
            }

            this.coverLayout.setLayoutParams(coverLayoutParams);

            // Index 0 puts the player under any other children of the ad area, so they draw on top
            // of it.
            adContainer.addView(this.player.playerView, 0);

            // The progress bar spans the video view's bottom edge from left to right and is 3 dp
            // tall; it is handed to the player so the player can update it.
            ProgressBar progressBar = AdUnit.createProgressBar();
            this.player.progressBar = progressBar;
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.player.videoView.getId());
            progressParams.addRule(RelativeLayout.ALIGN_LEFT, this.player.videoView.getId());
            progressParams.addRule(RelativeLayout.ALIGN_RIGHT, this.player.videoView.getId());
            progressParams.height = this.player.dpToPx(3);
            progressBar.setLayoutParams(progressParams);
            this.player.addProgressBar(progressBar);

            this.player.playerView.setBackgroundColor(Color.TRANSPARENT);
            int padding = this.player.dpToPx(8);

            // Moves the timer from the parent's bottom-right corner to the video view's
            // bottom-end. setVideoFeatures sets showTimer to false, so this runs only if that flag
            // is changed.
            if (this.player.isFeatureSet("showTimer")) {
                RelativeLayout.LayoutParams timerParams = (RelativeLayout.LayoutParams) this.player.timerView.getLayoutParams();
                timerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                timerParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                timerParams.addRule(RelativeLayout.ALIGN_END, this.player.videoView.getId());
                timerParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.player.videoView.getId());
                this.player.timerView.setLayoutParams(timerParams);
                this.player.timerView.setTextColor(Color.WHITE);
                this.player.timerView.setBackgroundColor(Color.parseColor("#D8D8D8"));
                this.player.timerView.getBackground().setAlpha(50);
                this.player.timerView.setPadding(padding, 0, padding, 0);
            }

            // The sound control is bottom-aligned to the video and placed at its end with a right
            // margin when soundControlRightSide is set, and at its start otherwise.
            if (this.player.isFeatureSet("soundControl")) {
                RelativeLayout.LayoutParams soundParams = (RelativeLayout.LayoutParams) this.player.soundControlView.getLayoutParams();
                soundParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                soundParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                if (this.player.isFeatureSet("soundControlRightSide")) {
                    soundParams.addRule(RelativeLayout.ALIGN_END, this.player.videoView.getId());
                    soundParams.setMargins(0, 0, padding, 0);
                } else {
                    soundParams.addRule(RelativeLayout.ALIGN_START, this.player.videoView.getId());
                }
                soundParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.player.videoView.getId());
                this.player.soundControlView.setLayoutParams(soundParams);
            }

            // cornerView is optional; when present it is moved from the parent's top-left corner
            // to the video view's top-start.
            if (this.player.cornerView != null) {
                RelativeLayout.LayoutParams cornerParams = (RelativeLayout.LayoutParams) this.player.cornerView.getLayoutParams();
                cornerParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                cornerParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                cornerParams.addRule(RelativeLayout.ALIGN_START, this.player.videoView.getId());
                cornerParams.addRule(RelativeLayout.ALIGN_TOP, this.player.videoView.getId());
                this.player.cornerView.setLayoutParams(cornerParams);
                this.player.cornerView.setBackgroundColor(Color.parseColor("#80555555"));
                this.player.cornerView.getBackground().setAlpha(130);
            }

            // The cover layout's mediaOverlay flag decides how the video surface is layered.
            this.player.videoView.setZOrderMediaOverlay(this.coverLayout.mediaOverlay);

            this.beenRendered = true;

            this.viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
                public void onViabilityChange(int perc, ViewabilityMeasurer.POSISTION pos) {
                    // Strictly greater than 50, so exactly 50 percent counts as out of view.
                    boolean inViewport = perc > 50;

                    VideoPlayer player = HeadlineVideo.this.player;
                    // setVideoFeatures turns viewabilityChange on. Without that flag the player is
                    // always treated as viewable.
                    if (player.isFeatureSet("viewabilityChange")) {
                        player.viewable = inViewport;
                    } else {
                        player.viewable = true;
                    }

                    if (inViewport) {
                        // The impression check sits inside the in-viewport branch, so it needs
                        // more than 50 percent as well as the controller threshold. Example: a
                        // threshold of 40 still waits for 51. markImpressed makes it fire once.
                        if (!HeadlineVideo.this.impressed && perc >= Controller.getInstance().impressionThreshold) {
                            HeadlineVideo.this.markImpressed();
                            HeadlineVideo.this.registerMRCImpression(HeadlineVideo.this.viewabilityMeasurer, 2000);
                        }

                        // Resume also needs the measurer's own viewablePercent above 50, not just
                        // the callback value. Leaving the viewport pauses only a playing player.
                        if (!HeadlineVideo.this.player.isPlaying() && HeadlineVideo.this.viewabilityMeasurer.viewablePercent > 50) {
                            HeadlineVideo.this.player.resume();
                        }
                    } else if (HeadlineVideo.this.player.isPlaying()) {
                        HeadlineVideo.this.player.pause();
                    }
                }
            });
            this.viewabilityMeasurer.track(this.player.playerView);

            // Starts playback on the same path preload used to prepare the video.
            if (this.preloadAndCacheVideo) {
                this.playFromFile();
            } else {
                this.playFromWeb();
            }
        }

        /**
         * Fails when render has not produced a player and layout, or when the layout is already in
         * headline-shown mode. Both buttons share one listener that redirects and signals a player
         * click. With no click URL, the buttons are hidden instead.
         */
        public View getView() throws AdViewException {
            if (this.player == null || this.coverLayout == null || this.coverLayout.headlineShown) {
                throw new AdViewException();
            }

            if (!this.clickUrl.isEmpty()) {
                final View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirect(clickUrl);
                        player.signalEvent("click");
                    }
                };

                this.coverLayout.infeedButton.setOnClickListener(clickListener);
                this.coverLayout.headlineButton.setOnClickListener(clickListener);
            } else {
                this.coverLayout.setHideButton(true);
            }

            return this.coverLayout;
        }

        public void setVideoFeatures() {

            try {
                Controller.getInstance().getPlacement(this.placementId);
            } catch (DioSdkException e) {
                e.printStackTrace();
            }

            // Timer off; continuous and viewabilityChange on, which the completion listener and
            // the viewability callback rely on.
            this.player.setFeature("soundControl", true);
            this.player.setFeature("showProgress", true);
            this.player.setFeature("showTimer", false);
            this.player.setFeature("continuous", true);
            this.player.setFeature("viewabilityChange", true);

            // On completion the event listener is notified first. In headline-shown mode the cover
            // slides up by its own height over 500 ms and is detached when the animation ends,
            // while close runs at once without waiting. Otherwise the progress bar is hidden and
            // playback restarts, so the video loops.
            this.player.onCompletionListeners.add(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onComplete() {
                    if (HeadlineVideo.this.eventListener != null) {
                        HeadlineVideo.this.eventListener.onAdCompleted();
                    }

                    final Runnable endAction = new Runnable() {
                        @Override
                        public void run() {
                            // Checks for a parent because the layout may already have been
                            // detached by the time the animation ends.
                            if (HeadlineVideo.this.coverLayout.getParent() != null) {
                                ((ViewGroup) HeadlineVideo.this.coverLayout.getParent()).removeView(HeadlineVideo.this.coverLayout);
                            }
                        }
                    };

                    if (HeadlineVideo.this.coverLayout.headlineShown) {
                        HeadlineVideo.this.coverLayout.
                                animate()
                                .withEndAction(endAction)
                                .y(HeadlineVideo.this.coverLayout.getY() - HeadlineVideo.this.coverLayout.getHeight())
                                .setDuration(500)
                                .start();

                        HeadlineVideo.this.close();
                    } else {
                        HeadlineVideo.this.coverLayout.findViewById(R.string.headlineProgressBar).setVisibility(View.GONE);

                        HeadlineVideo.this.player.playbackRef.get().start();
                        HeadlineVideo.this.player.playerState = 3;
                    }
                }
            });
        }

        /**
         * super.close runs first, then the measurer stops reporting. The MediaPlayer is reset,
         * released and set to null, so a second close skips this block. Pending items are cleared,
         * the state goes back to 0, and audio focus is abandoned only when a focus type was
         * recorded.
         */
        public void close() {
            super.close();

            if (this.viewabilityMeasurer != null) {
                this.viewabilityMeasurer.stopped = true;
            }

            // Release the media player of the video view
            CustomVideoView videoView = this.player.videoView;
            MediaPlayer mediaPlayer = videoView.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                videoView.mediaPlayer.release();
                videoView.mediaPlayer = null;
                videoView.pendingItems.clear();
                videoView.currentState = 0;
                if (videoView.audioFocusType != 0) {
                    videoView.audioManager.abandonAudioFocus(null);
                }
            }

            CustomVideoView.OnStateChangeListener stateListener = videoView.onStateChangeListener;
            if (stateListener != null) {
                // Listeners always hear state 0 here, even when there was no media player to
                // release.
                stateListener.onStateChanged(0);
            }
        }
    }

    /**
     * HTML ad variant: a web container placed in the headline cover layout, with a progress
     * indicator and viewability tracking that starts on open.
     */
    public static final class HeadlineHtml extends HtmlAd implements InfeedAdInterface {
        public ViewabilityMeasurer viewabilityMeasurer;
        public HeadlineCoverLayout coverLayout;

        public HeadlineHtml(String placementId, JSONObject data, JSONObject response) {
            super(placementId, data, response);
        }

        public void render(Context context) {
            this.context = new WeakReference(context);
            this.renderComponents();
            this.coverLayout = Headline.createLayout(this.placementId, this.data);
            ConstraintLayout adContainer = this.coverLayout.findViewById(R.id.reserved_for_ad);

            // A View can have only one parent, so addView would throw IllegalStateException if the
            // container were still attached elsewhere.
            if (this.container.containerLayout.getParent() != null) {
                ((ViewGroup) this.container.containerLayout.getParent()).removeView(this.container.containerLayout);
            }

            adContainer.addView(this.container.containerLayout, 0);

            ProgressBar indicator = AdUnit.createProgressBar();

            int duration;

            // Only DioSdkException falls back to 10. A non-numeric progressDuration or a wrong
            // placement type propagates out of render.
            try {
                HeadlinePlacement placement = (HeadlinePlacement) Controller.getInstance().getPlacement(this.placementId);
                duration = Integer.valueOf(placement.progressDuration);
            } catch (DioSdkException e) {
                e.printStackTrace();
                duration = 10;
            }

            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicatorParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.container.contentView.getId());
            indicatorParams.addRule(RelativeLayout.ALIGN_LEFT, this.container.contentView.getId());
            indicatorParams.addRule(RelativeLayout.ALIGN_RIGHT, this.container.contentView.getId());
            indicatorParams.height = AdUnit.getPxToDp(6);

            indicator.setLayoutParams(indicatorParams);
            // The maximum is duration × 1000; for example, the fallback 10 gives 10000.
            indicator.setMax(duration * 1000);
            this.container.containerLayout.addView(indicator);

            this.container.onOpenListener = new Container.OnOpenListener() {
                public void onOpen() {
                    // Tracking is set up on each open until the ad is impressed, and each such
                    // open creates a new measurer with 20 and tracks the container layout.
                    if (!HeadlineHtml.this.impressed) {
                        HeadlineHtml.this.setOmAdSession(HeadlineHtml.this.webView, null);

                        HeadlineHtml.this.viewabilityMeasurer = new ViewabilityMeasurer(20);
                        HeadlineHtml.this.viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
                            public void onViabilityChange(int perc, ViewabilityMeasurer.POSISTION pos) {
                                // Every change is passed to collectAndTriggerEvent. The impression
                                // fires once, at the first callback at or above the controller
                                // threshold.
                                HeadlineHtml.this.collectAndTriggerEvent(perc);

                                if (perc >= Controller.getInstance().impressionThreshold && !HeadlineHtml.this.impressed) {
                                    HeadlineHtml.this.markImpressed();
                                    HeadlineHtml.this.registerMRCImpression(HeadlineHtml.this.viewabilityMeasurer, 1000);
                                }
                            }
                        });
                        HeadlineHtml.this.viewabilityMeasurer.track(HeadlineHtml.this.container.containerLayout);
                    }
                }
            };

            this.webView.setBackgroundColor(Color.TRANSPARENT);

            // The existing params object is changed in place so that adLayout fills its parent
            // with no margins.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.adLayout.getLayoutParams();
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0, 0, 0, 0);
        }

        public void scaleWebView() {
            int dHeight = Controller.getInstance().deviceDescriptor.getPxHeight();

            // Scale is the device height as a percentage of the ad height. Example: 2340 / 250 ×
            // 100 = 936. A height of 0 gives Infinity, which rounds to Long.MAX_VALUE and casts to
            // -1, so the scale is not applied.
            Double d = dHeight / new Double(this.getHeight()) * 100;
            int scale = (int) Math.round(d);

            if (scale >= 0) {
                this.webView.setInitialScale(scale);
            }
        }

        /**
         * Same checks and button wiring as the video variant, but a click calls callClickTracking
         * instead of a player event.
         */
        public View getView() throws AdViewException {
            if (this.container.containerLayout == null || this.coverLayout == null || this.coverLayout.headlineShown) {
                throw new AdViewException();
            }

            if (!this.clickUrl.isEmpty()) {
                final View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redirect(clickUrl);
                        HeadlineHtml.this.callClickTracking();
                    }
                };

                this.coverLayout.infeedButton.setOnClickListener(clickListener);
                this.coverLayout.headlineButton.setOnClickListener(clickListener);
            } else {
                this.coverLayout.setHideButton(true);
            }

            return this.coverLayout;
        }

        public void close() {
            super.close();

            // The measurer exists only after the container's first open, hence the null check.
            if (this.viewabilityMeasurer != null) {
                this.viewabilityMeasurer.stopped = true;
            }
        }

        /**
         * No container features are added for this ad type.
         */
        public void setupContainerFeatures() {

        }

        /**
         * Custom close does nothing here.
         */
        public void useCustomClose() {

        }

        /**
         * Marks the fallback as triggered, reports a "fallback" metric and tells every preload
         * listener there is no fill.
         */
        public void fallback() {
            this.setFallbackTriggered();

            this.callMetricTracking("fallback");

            for (OnPreloadListener listener : this.preloadListeners) {
                listener.onNoFill();
            }
        }
    }
}
