/*
 * Builds the two interscroller ad variants, an HTML display ad and a VAST video ad, plus shared
 * static helpers for the top header bar and dp-to-pixel conversion. Both variants read
 * per-placement settings from the controller's InterscrollerPlacement and keep a default when that
 * lookup throws DioSdkException. Each variant owns a ViewabilityMeasurer and marks its impression
 * once reported viewability reaches the controller's impressionThreshold. The display ad appends
 * its header in preload and starts tracking only after its container opens. The video ad builds
 * its components in preload, then in render attaches the header, an optional tap overlay and
 * viewability-driven pause and resume before playback starts.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.ads.Controller;
import com.calsavex.ads.InterscrollerPlacement;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.CustomVideoView;
import com.calsavex.ads.ads.components.VideoPlayer;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;
import com.calsavex.ads.ads.supers.VastAd;
import com.calsavex.ads.ads.tools.FileLoader;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

import radio.serbia.R;

public final class Interscroller {
    /**
     * HTML variant: the web view sits under an optional header and is either just pushed below it
     * or resized to a fixed aspect ratio, depending on scaleWebviewToAd.
     */
    public static final class InterscrollerDisplayAd extends HtmlAd implements InterscrollerAdInterface {
        public RelativeLayout headerLayout;
        /**
         * Read from the winning bid object, 0 when the key is absent, and handed out unchanged
         * through getMaxAcceleration.
         */
        public int maxAcceleration;
        public ViewabilityMeasurer viewabilityMeasurer = new ViewabilityMeasurer(5);
        /**
         * Defaults to true when the key is absent, which selects the aspect-ratio resizing branch
         * in adjustLayoutSize.
         */
        public boolean scaleWebviewToAd;

        public InterscrollerDisplayAd(String adUnitId, JSONObject winObj, JSONObject raw) {
            super(adUnitId, winObj, raw);
            this.maxAcceleration = winObj.optInt("maxAcceleration", 0);
            this.scaleWebviewToAd = winObj.optBoolean("scaleWebviewToAd", true);
        }

        @Override
        public final void useCustomClose() {

        }

        @Override
        public final void setupContainerFeatures() {

        }

        @Override
        public final void close() {
            // The parent close runs first; the steps below then collapse the layout and release
            // the WebView.
            super.close();

            // Collapsing the container to zero height removes the ad from the scrolling content;
            // the measurer is told through stopped only when the collapse actually happened.
            if (this.container.containerLayout != null && this.container.containerLayout.getLayoutParams() != null) {
                this.container.containerLayout.getLayoutParams().height = 0;
                this.container.containerLayout.requestLayout();
                if (viewabilityMeasurer != null) {
                    viewabilityMeasurer.stopped = true;
                }
            }

            // WebView calls belong on the main thread, so a close from another thread posts the
            // destroy to the main looper instead of running it inline.
            if (this.webView != null) {
                Looper mainLooper = Looper.getMainLooper();

                if (Looper.myLooper() == mainLooper) {
                    try {
                        this.webView.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    new Handler(mainLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            InterscrollerDisplayAd.this.webView.destroy();
                        }
                    });
                }
            }
        }

        @Override
        public final void render(Context context) {
            // A WeakReference does not keep the context from being garbage-collected, so the ad
            // does not hold it alive.
            this.context = new WeakReference<>(context);

            this.renderComponents();
            this.beenRendered = true;

            // Tracking waits until the container opens; an open before the impression registers
            // the OM session, attaches the viewability listener and starts measuring
            // containerLayout.
            this.container.onOpenListener = new Container.OnOpenListener() {
                @Override
                public void onOpen() {
                    if (!impressed) {
                        InterscrollerDisplayAd.this.setOmAdSession(InterscrollerDisplayAd.this.webView,
                                new View[]{null});

                        InterscrollerDisplayAd.this.viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {

                            @Override
                            public void onViabilityChange(int viewability, ViewabilityMeasurer.POSISTION pos) {
                                // Every viewability value is forwarded, and a viewabilityPosition
                                // event carries the pair [viewability, pos].
                                collectAndTriggerEvent(viewability);
                                triggerEvent("viewabilityPosition", new JSONArray().put(viewability).put(pos));

                                // The impression needs viewability at or above the controller
                                // threshold impressionThreshold; the impressed check keeps later callbacks from
                                // marking it twice.
                                if (viewability >= Controller.getInstance().impressionThreshold && !impressed) {
                                    markImpressed();
                                    registerMRCImpression(viewabilityMeasurer, 1000);

                                }
                            }
                        });
                        InterscrollerDisplayAd.this.viewabilityMeasurer.track(InterscrollerDisplayAd.this.container.containerLayout);
                    }
                }
            };

            // The cast requires adLayout to already hold RelativeLayout.LayoutParams, otherwise a
            // ClassCastException is thrown; the ad layout then fills its parent with no margins.
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) this.adLayout.getLayoutParams();
            rl.setMargins(0, 0, 0, 0);
            rl.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            rl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            try {
                InterscrollerPlacement placement = (InterscrollerPlacement) Controller.getInstance().getPlacement(this.placementId);

                // The transparent background is applied only when the placement lookup succeeds; a
                // DioSdkException skips it.
                this.adLayout.setBackgroundColor(Color.TRANSPARENT);
            } catch (DioSdkException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void scaleWebView() {
            int webViewHeight = this.getHeight();
            // Negative heights are skipped, leaving the web view's scale untouched.
            if (webViewHeight >= 0) {
                this.webView.setInitialScale(webViewHeight);
            }
        }

        @Override
        public final void fallback() {
            this.setFallbackTriggered();
            this.callMetricTracking("fallback");
            // Every registered preload listener is told there is no fill, after the fallback flag
            // and metric are recorded.
            for (OnPreloadListener preloadListener : this.preloadListeners) {
                preloadListener.onNoFill();
            }
        }

        @Override
        public final void preload() {
            super.preload();
            this.headerLayout = createHeaderLayout(this.placementId);
            // Index getChildCount appends the header as the last child, so it draws above the ad
            // content added earlier.
            this.adLayout.addView(this.headerLayout, this.adLayout.getChildCount());
        }

        @Override
        public final void adjustLayoutSize(int adSpaceHeight) {
            // Starts true, so a failed lookup still reserves header space.
            boolean r = true;
            try {
                InterscrollerPlacement placement = (InterscrollerPlacement) Controller.getInstance().getPlacement(this.placementId);
                r = placement.l;
            } catch (DioSdkException e) {
                e.printStackTrace();
            }

            // Header height 28 when the header is shown and 0 when it is hidden, matching the GONE
            // header from createHeaderLayout.
            int headerLayoutHeight = r ? 28 : 0;

            if (!this.scaleWebviewToAd) {
                ((FrameLayout.LayoutParams) this.webView.getLayoutParams()).topMargin = getPxToDp(headerLayoutHeight);
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.webView.getLayoutParams();

                double screenWidth = Controller.getInstance().deviceDescriptor.getPxWidth();
                // Width-to-height ratio of the ad space; for example screenWidth 1080 and
                // adSpaceHeight 1920 give 0.5625.
                double ratio = screenWidth / adSpaceHeight;

                double adRatio = 0.6666;

                // A space narrower than 0.6666 fits by width: with width 1080 the height becomes
                // 1080 / 0.6666 = 1620, centred vertically.
                if (ratio < adRatio) {
                    lp.height = (int) (screenWidth / adRatio);
                    lp.width = FrameLayout.LayoutParams.MATCH_PARENT;

                    lp.topMargin = getPxToDp(headerLayoutHeight / 2);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                } else {
                    // A wider space fits by height: the header is taken off the height and width
                    // follows, so a height of 1500 gives width 999 after truncation of 999.9.
                    lp.height = adSpaceHeight - getPxToDp(headerLayoutHeight);
                    lp.width = (int) ((lp.height) * adRatio);

                    lp.topMargin = getPxToDp(headerLayoutHeight);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                }
            }
        }

        @Override
        public final View getView() {
            return container.containerLayout;
        }

        @Override
        public final ViewabilityMeasurer getViewablityMeasurer() {
            return this.viewabilityMeasurer;
        }

        @Override
        public final RelativeLayout getHeaderLayout() {
            return this.headerLayout;
        }

        @Override
        public final int getMaxAcceleration() {
            return this.maxAcceleration;
        }

        @Override
        public final boolean isReveal() {
            // Starts false, so a failed lookup reports no reveal.
            boolean r = false;
            try {
                InterscrollerPlacement placement = (InterscrollerPlacement) Controller.getInstance().getPlacement(placementId);
                r = placement.k;
            } catch (DioSdkException e) {
                return r;
            }

            return r;
        }

        @Override
        public final boolean isReadyToPlay(Context c) {
            // ready only when the Google WebView package is installed
            for (ApplicationInfo info : c.getPackageManager().getInstalledApplications(8192)) {
                if (info.packageName.equalsIgnoreCase("com.google.android.webview")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public final void openUri(Uri uri) {
            // With disableFalseClick set, open requests are dropped before reaching the parent.
            if (this.disableFalseClick) {
                return;
            }
            super.openUri(uri);
        }
    }

    /**
     * VAST video variant: the player view carries the header and an optional tap overlay, and
     * playback pauses and resumes with measured viewability.
     */
    public static final class InterscrollerVideoAd extends VastAd implements InterscrollerAdInterface {
        public RelativeLayout headerLayout;
        public int maxAcceleration;
        public ViewabilityMeasurer viewabilityMeasurer = new ViewabilityMeasurer(5);
        /**
         * Set only when the tap-to-learn-more overlay is built in render; otherwise stays null.
         */
        public RelativeLayout tapLayout;

        public InterscrollerVideoAd(String adUnitId, JSONObject winObj, JSONObject raw) {
            super(adUnitId, winObj, raw);
            this.maxAcceleration = winObj.optInt("maxAcceleration", 0);
        }

        @Override
        public final void setVideoFeatures() {

            try {
                Controller.getInstance().getPlacement(this.placementId);
            } catch (DioSdkException e) {
                e.printStackTrace();
            }

            // viewabilityChange is checked in render's listener to decide whether exposure follows
            // viewability.
            this.player.setFeature("soundControl", true);
            this.player.setFeature("interscrollerStyle", true);
            this.player.setFeature("showTimer", false);
            this.player.setFeature("continuous", true);
            this.player.setFeature("viewabilityChange", true);
        }

        @Override
        public final void preload() {
            // A failed media parse reports a preload error and stops before any component is
            // built.
            boolean r = this.parseMediaFile();
            if (!r) {
                this.broadcastPreloadError();
                return;
            }

            // preload receives no Context, so the controller's context is used here.
            this.context = new WeakReference<>(Controller.getInstance().context);
            this.renderAdComponents();

            // With caching on, the file is downloaded first and the player is prepared from the
            // local URI in onLoaded; otherwise the remote URL is streamed directly.
            if (this.preloadAndCacheVideo) {
                final FileLoader loader = new FileLoader(this.url);
                loader.listener = new FileLoader.OnLoadedListener() {
                    @Override
                    public void onLoaded() {
                        InterscrollerVideoAd.this.player.prepareVideo(loader.getUri(), InterscrollerVideoAd.this.onVideoPlayerPreparedListener);
                        Log.i("InterscrollerVideoAd", "Media file loaded successfully");
                        Controller.getInstance().logMessage(Log.DEBUG, "Media file loaded successfully",
                                "InterscrollerVideoAd");
                    }

                    @Override
                    public void onLoadError() {
                        // A failed download reports the same preload error as a failed parse.
                        InterscrollerVideoAd.this.broadcastPreloadError();
                    }
                };
                loader.exec();
            } else {
                this.player.prepareVideo(Uri.parse(this.url), this.onVideoPlayerPreparedListener);
            }
            // Recorded in both branches, right after loading is started.
            this.callMetricAdLoad();
        }


        @Override
        public final void close() {
            super.close();
        }

        @Override
        public final void render(Context context) throws DioSdkInternalException {
            this.context = new WeakReference<>(context);

            // Starts true, so a failed lookup still offsets the video under the header.
            boolean r = true;
            try {
                InterscrollerPlacement placement = (InterscrollerPlacement) Controller.getInstance().getPlacement(this.placementId);
                r = placement.l;
            } catch (DioSdkException e) {
                e.printStackTrace();
            }

            if (r) {
                // The player view is pushed down by the header height and shifted by half of it
                // again.
                CustomVideoView playerView = (CustomVideoView) this.player.playerView.findViewById(R.string.dioVideoView);
                ((RelativeLayout.LayoutParams) playerView.getLayoutParams()).topMargin = getPxToDp(28);
                playerView.setTranslationY(getPxToDp(28) / 2);
            }

            this.beenRendered = true;

            AdUnit adUnit = this;

            this.viewabilityMeasurer.addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {

                @Override
                public void onViabilityChange(int viewability, ViewabilityMeasurer.POSISTION pos) {
                    // Strictly above 50: viewability exactly 50 counts as out of view and pauses
                    // playback.
                    boolean playerInView = viewability > 50;
                    VideoPlayer videoPlayer = InterscrollerVideoAd.this.player;
                    // exposure follows viewability only when the feature is enabled
                    if (videoPlayer.isFeatureSet("viewabilityChange")) {
                        videoPlayer.viewable = playerInView;
                    } else {
                        videoPlayer.viewable = true;
                    }
                    if (playerInView) {
                        // The impression also needs playerInView, so with a threshold of 40 a
                        // viewability of 45 still does not mark it; it waits for a value above 50.
                        if (!impressed && viewability >= Controller.getInstance().impressionThreshold) {
                            markImpressed();
                            registerMRCImpression(viewabilityMeasurer, 2000);
                        }
                        // Resume also checks the measurer's own viewablePercent value so a stale callback does
                        // not restart the video.
                        if (!InterscrollerVideoAd.this.player.isPlaying() && InterscrollerVideoAd.this.viewabilityMeasurer.viewablePercent > 50) {
                            InterscrollerVideoAd.this.player.resume();
                        }
                    } else {
                        if (InterscrollerVideoAd.this.player.isPlaying()) {
                            InterscrollerVideoAd.this.player.pause();
                        }
                    }
                }
            });
            // Video viewability is measured on the player view, not the container as in the
            // display ad.
            this.viewabilityMeasurer.track(player.playerView);

            boolean tapToLearnMoreButton = true;
            try {
                // Starts true, so a failed lookup still builds the overlay.
                InterscrollerPlacement placement = (InterscrollerPlacement) Controller.getInstance().getPlacement(this.placementId);
                tapToLearnMoreButton = placement.m;
            } catch (DioSdkException e) {
                e.printStackTrace();
            }

            if (tapToLearnMoreButton) {
                Context appContext = Controller.getInstance().context.getApplicationContext();

                RelativeLayout tapLayout = new RelativeLayout(appContext);
                tapLayout.setBackgroundColor(Color.TRANSPARENT);
                tapLayout.setGravity(Gravity.BOTTOM);

                RelativeLayout.LayoutParams tapLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                tapLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tapLayout.setLayoutParams(tapLayoutParams);

                LinearLayout tapToLearnMoreLayout = new LinearLayout(appContext);
                tapToLearnMoreLayout.setId(R.string.tapToLearnMoreLayout);
                tapToLearnMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
                tapToLearnMoreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                tapToLearnMoreLayout.setBackground(Controller.getInstance().context.getResources().getDrawable(R.drawable.gray_gradient));
                // The 60 dp top padding inside a 125 dp tall layout puts the icon and text in its
                // lower 65 dp.
                tapToLearnMoreLayout.setPadding(5, dpToPx(60), 5, 0);

                RelativeLayout.LayoutParams tapToLearnMoreLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(125));
                tapToLearnMoreLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tapToLearnMoreLayout.setLayoutParams(tapToLearnMoreLayoutParams);

                ImageView tapIcon = new ImageView(appContext);
                tapIcon.setImageResource(R.drawable.ic_tap);
                tapIcon.setBackgroundColor(Color.TRANSPARENT);

                TextView tapMessageText = new TextView(appContext);
                tapMessageText.setText("Tap to Learn More");
                tapMessageText.setTextSize(15);
                tapMessageText.setTypeface(null, Typeface.BOLD);
                tapMessageText.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                tapMessageText.setGravity(Gravity.START);
                tapMessageText.setTextColor(Color.WHITE);
                tapMessageText.setBackgroundColor(Color.TRANSPARENT);

                LinearLayout lin = new LinearLayout(appContext);
                // The icon and text row is drawn at half opacity.
                lin.setAlpha(0.5f);

                lin.addView(tapIcon);
                lin.addView(tapMessageText);

                tapToLearnMoreLayout.addView(lin);
                tapLayout.addView(tapToLearnMoreLayout);
                this.tapLayout = tapLayout;

                // Appended as the last child; translationZ 10 lifts it above siblings, and
                // translationY matches the 28 header offset.
                this.player.playerView.addView(this.tapLayout, this.player.playerView.getChildCount());
                this.tapLayout.setTranslationY(getPxToDp(28));
                this.tapLayout.setTranslationZ(10);
                // The overlay is looked up by its id to attach the click; the null check skips the
                // listener if the lookup fails.
                LinearLayout tapToLearnMoreButton1 = (LinearLayout) this.tapLayout.findViewById(R.string.tapToLearnMoreLayout);
                if (tapToLearnMoreButton1 != null) {
                    tapToLearnMoreButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click redirects through the effectively final adUnit alias to
                            // the ad's clickUrl.
                            adUnit.redirect(clickUrl);
                        }
                    });
                }
            }

            // Added after the tap overlay, so the header ends up as the last child.
            this.headerLayout = createHeaderLayout(this.placementId);
            this.player.playerView.addView(this.headerLayout, this.player.playerView.getChildCount());
            this.player.playerView.setBackgroundColor(Color .BLACK);

            // Playback starts only after every overlay and the listener are in place.
            this.playFromFile();
        }

        /**
         * Video sizing is not adjusted; the method does nothing.
         */
        @Override
        public final void adjustLayoutSize(int adSpaceHeight) {

        }

        @Override
        public final RelativeLayout getHeaderLayout() {
            return this.headerLayout;
        }

        @Override
        public final int getMaxAcceleration() {
            return this.maxAcceleration;
        }

        @Override
        public final boolean isReveal() {
            // Starts false, so a failed lookup reports no reveal.
            boolean r = false;
            try {
                InterscrollerPlacement placement = (InterscrollerPlacement) Controller.getInstance().getPlacement(this.placementId);
                r = placement.k;
            } catch (DioSdkException e) {
                e.printStackTrace();
            }

            return r;
        }

        @Override
        public final ViewabilityMeasurer getViewablityMeasurer() {
            return this.viewabilityMeasurer;
        }

        @Override
        public final boolean isReadyToPlay(Context c) {
            // Video ads report ready without any check.
            return true;
        }
    }

    /**
     * Builds a header with a 28 dp top bar holding a single bold white line of text, hidden when
     * the placement turns the header off.
     */
    public static RelativeLayout createHeaderLayout(String placementId) {

        // Starts true, so a failed lookup shows the header.
        boolean r = true;
        Context appContext = Controller.getInstance().context.getApplicationContext();
        int headerColor = InterscrollerPlacement.DEFAULT_HEADER_BACKGROUND_COLOR;
        try {
            InterscrollerPlacement placement = (InterscrollerPlacement) Controller.getInstance().getPlacement(placementId);
            r = placement.l;
            headerColor = InterscrollerPlacement.DEFAULT_HEADER_BACKGROUND_COLOR;
        } catch (DioSdkException e) {e.printStackTrace();
        }

        RelativeLayout headerLayout = new RelativeLayout(appContext);
        headerLayout.setBackgroundColor(Color.TRANSPARENT);
        headerLayout.setPadding(0, 0, 0, 0);

        // FrameLayout params with TOP gravity pin the 28 dp bar to the top of a FrameLayout
        // parent.
        FrameLayout.LayoutParams rootRelativeLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dpToPx(28));
        rootRelativeLayoutParams.gravity = Gravity.TOP;
        headerLayout.setLayoutParams(rootRelativeLayoutParams);

        TextView headerText = new TextView(appContext);
        headerText.setText("Scroll to continue with content");
        headerText.setTextSize(14);
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
        headerText.setGravity(Gravity.CENTER_HORIZONTAL);
        headerText.setTextColor(Color.WHITE);
        headerText.setBackgroundColor(headerColor);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerText.setLayoutParams(textParams);

        LinearLayout imageLinearLayout = new LinearLayout(appContext);
        imageLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        imageLinearLayout.setBackgroundColor(Color.TRANSPARENT);
        imageLinearLayout.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams imageLinearLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLinearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageLinearLayout.setLayoutParams(imageLinearLayoutParams);
        imageLinearLayout.addView(headerText);
        headerLayout.addView(imageLinearLayout);

        // GONE takes no layout space, but the header is still returned and added by callers.
        if (!r) {
            headerLayout.setVisibility(View.GONE);
        }

        return headerLayout;
    }

    /**
     * Converts dp to pixels with the controller context's display metrics, truncating; at density
     * 2.625, dpToPx(28) is 73.5, truncated to 73.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Controller.getInstance().context.getResources().getDisplayMetrics());
    }
}
