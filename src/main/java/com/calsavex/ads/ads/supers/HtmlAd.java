/*
 * Runs an HTML ad inside a WebView and talks to its markup through an MRAID-style JavaScript
 * bridge. preload builds the container, WebView and frame layout, wires either page-lifecycle
 * listeners or a load-timeout countdown, and loads the markup. renderComponents, called later,
 * attaches that layout, applies the container, adds an optional watermark and scales the view.
 * Native-to-page messages go through triggerEvent, while the bridge object calls back into the
 * getters and setters here. Shared flags such as loaded, fallbackTriggered, isReloading and
 * disableFalseClick decide when success is broadcast, how a reload is treated and whether a click
 * may redirect.
 */
package com.calsavex.ads.ads.supers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ScreenCapture;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.CustomWebView;
import com.calsavex.ads.ads.components.MraidAdController;
import com.calsavex.ads.ads.components.OmController;
import com.calsavex.ads.ads.components.VideoPlayer;
import com.iab.omid.library.displayio.ScriptInjector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import radio.serbia.R;

/**
 * JavaScript is switched on in preload, and again in applyContainerLayout if it was found off.
 */
@SuppressLint("SetJavaScriptEnabled")
abstract public class HtmlAd extends AdUnit implements MraidAdController.MraidAd {
	public CustomWebView webView;
	public Container container;
	public ImageView logoView;
	/**
	 * Reported to the page through viewableChange whenever setViewable runs.
	 */
	public boolean isViewable = false;
	/**
	 * Set to "loading" in preload without an event, then to "default" through setContainerState,
	 * which notifies the page.
	 */
	public String containerState;
	/**
	 * Holds the last accepted allowOrientationChange and forceOrientation values;
	 * getOrientationProperties returns it as a JSON string.
	 */
	public JSONObject orientationProperties;
	/**
	 * Makes sure the page receives "ready" only once per instance; preload does not reset it.
	 */
	public boolean mraidReadyEventTriggered;
	/**
	 * Reset in preload and set only through setMraidEnvObjectCreated.
	 */
	public boolean mraidEnvCreated;
	public CloseAdRunnable closeAdRunnable;
	public FrameLayout adLayout;
	/**
	 * Keeps the load-latency metric to a single report, even when the page later reloads.
	 */
	public boolean latencyReported;
	public long pageStartMillis;
	/**
	 * Limits SSL error logging to the first error; nothing shown here resets it.
	 */
	public boolean sslErrorLogged;
	/**
	 * Once set, adLoaded no longer marks the ad loaded, and neither success path broadcasts.
	 */
	public boolean fallbackTriggered;
	/**
	 * Set when applyContainerLayout reloads the page, so the resulting page-finished callback does
	 * not broadcast preload success a second time.
	 */
	public boolean isReloading;
	/**
	 * When true, isRedirectDisabled tells the bridge to block redirects; only a quick tap clears
	 * it.
	 */
	public boolean disableFalseClick;
	/**
	 * Zero or a missing key selects the page-finished success path in preload; a positive value
	 * selects the countdown path.
	 */
	public int loadTimeoutMs;

	public HtmlAd(String placementId, JSONObject data, JSONObject ad) {
		super(placementId, data, ad);

		loadTimeoutMs = data.optInt("adLoadTimeoutMS", 0);
		if (loadTimeoutMs > 0) {
			Log.d("HtmlAd", "adLoaded Timeout detected " + loadTimeoutMs + " ms");
		}
	}

	@Override
	public final void adLoaded() {
		// Late calls after a fallback are ignored, so the timeout countdown cannot report success
		// for an ad that already fell back.
		if (!fallbackTriggered) {
			Log.d("HtmlAd", "Mraid Ad call method adLoaded ");
			loaded = true;
		}
	}

	@Override
	public void preload() {
		// Flags are reset so a reused instance starts a new load cycle from a clean state.
		loaded = false;
		fallbackTriggered = false;
		mraidEnvCreated = false;
		latencyReported = false;
		Context currentCtx = Controller.getInstance().appContext.getApplicationContext();

		container = new Container(currentCtx);

		try {
			webView = new CustomWebView(currentCtx);
			webView.setId(R.string.dioCustomWebView);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setPadding(0,0,0,0);

			adLayout = new FrameLayout(currentCtx);
			adLayout.setId(R.string.dioAdContainerLayout);

			FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lParams.setMargins(0, 0, 0, 0);
			webView.setLayoutParams(lParams);
			adLayout.addView(webView);

			// The ad frame takes the unit's own width and height, while the WebView fills that
			// frame.
			FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
			adLayout.setLayoutParams(adLayoutParams);
			container.contentLayout = adLayout;

			// A page error tears the load down: the WebView is destroyed, the unit closed, and a
			// preload error broadcast.
			webView.addPageErrorListener(new CustomWebView.PageErrorListener() {
				@Override
				public void onPageError() {
					webView.destroy();
					close();
					broadcastPreloadError();
				}
			});

			// Exactly one success path is wired: with no timeout, success follows the first page
			// finish; with a timeout, success depends on adLoaded being called from the page.
			if(loadTimeoutMs == 0) {
				webView.addPageStartedListener(new CustomWebView.PageStartedListener() {
					@Override
					public void onPageStarted() {
						pageStartMillis = System.currentTimeMillis();
					}
				});
				webView.addPageFinishedListener(new CustomWebView.PageFinishedListener() {
					@Override
					public void onPageFinished() {
						// Example: a page that finishes 1234 ms after it started gives 1.234 s,
						// which is sent as "adLoadLatencyVal=1.2".
						long loadLatencyMs = System.currentTimeMillis() - pageStartMillis;
						double loadLatencySec = loadLatencyMs / 1000.;

						if (!latencyReported) {
							callMetricTracking(String.format(Locale.US, "adLoadLatency&adLoadLatencyVal=%.1f", loadLatencySec));
							latencyReported = true;
						}

						// A finish caused by the reload in applyContainerLayout lands here too;
						// isReloading suppresses the duplicate success and is then cleared.
						if (!fallbackTriggered && !isReloading) {
							broadcastPreloadSuccess();
						}

						if (isReloading) {
							isReloading = false;
						}
					}
				});
			} else {
				final String TAG = "HtmlAd";

				Log.d(TAG, "Waiting for ad response... Start countdown timer " + loadTimeoutMs + " ms.");

				// Polls every 100 ms for the loaded flag that adLoaded sets. With a 3000 ms
				// timeout, a load at 1.5 s broadcasts success on the next tick and cancels the
				// timer; with no load by 3 s, onFinish calls fallback unless one already happened.
				new CountDownTimer(loadTimeoutMs,100) {
					public void onTick(long millisUntilFinished) {
						if(fallbackTriggered) {
							cancel();
						}
						if (loaded) {
							broadcastPreloadSuccess();
							cancel();
						}
					}
					public void onFinish() {
						if (loaded)  {
							broadcastPreloadSuccess();
						} else {
							Log.d(TAG, "Ad failed to load by timeout. Fallback metric applied.");
							if(!fallbackTriggered) {
								fallback();
							}
						}
					}
				}.start();
			}

			// A missing markup key falls back to an empty HTML document rather than failing.
			String markup = data.optString("markup", "<html/>");

			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			webView.getSettings().setLoadWithOverviewMode(true);
			// The state is set directly because the page cannot receive a stateChange event before
			// it has loaded.
			containerState = "loading";

			// These defaults are what the page reads until it calls setOrientationProperties.
			orientationProperties = new JSONObject();
			try {
				orientationProperties.put("allowOrientationChange", true);
				orientationProperties.put("forceOrientation", "none");
			} catch(JSONException e) {
				e.printStackTrace();
			}
			webView.setAdUnit(this);
			// The Handler is bound to the thread running preload and is shared by the WebView and
			// the bridge controller.
			Handler webHandler = new Handler();
			webView.setHandler(webHandler);
			MraidAdController adController = new MraidAdController(webHandler, this);
            // The bridge is registered, and JavaScript enabled, before the markup loads, so the
            // page's script can reach mraidHostBridge as soon as it runs.
            webView.addJavascriptInterface(adController, "mraidHostBridge");
			webView.getSettings().setJavaScriptEnabled(true);
			// with Open Measurement enabled the OM script is injected into the markup
			String html = Controller.getInstance().omEnabled
					? ScriptInjector.injectScriptContentIntoHtml(OmController.getInstance().omScriptContent, markup)
					: markup;
			// A fixed https base URL gives the inline markup an origin against which relative
			// references resolve.
			webView.loadDataWithBaseURL("https://appsrv.display.io/srv", html, "text/html", "utf-8", null);

			// The adLoad metric is sent when loading starts, not when it completes.
			callMetricTracking("adLoad");

			// Created last, after everything else succeeded; applyContainerLayout posts it for
			// auto-close and closeAd removes it.
			closeAdRunnable = new CloseAdRunnable();
		} catch(Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Controller.getInstance().logError("preload ad error",sw.toString(), 3);
			e.printStackTrace();
			broadcastPreloadError();
		}
	}

	/**
	 * Expects preload to have run, since webView is used without a null check.
	 */
	public final void renderComponents() {
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setOnTouchListener(new View.OnTouchListener() {
			public long touchDownMillis = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A down event blocks redirects; an up within 100 ms of the down allows them. For
				// example, a tap released after 80 ms sets disableFalseClick to false, but one
				// released after 150 ms leaves it true.
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						touchDownMillis = System.currentTimeMillis();
						disableFalseClick = true;
						break;
						case MotionEvent.ACTION_UP:
						if(System.currentTimeMillis() - touchDownMillis < 100)
							disableFalseClick = false;
						break;
					case MotionEvent.ACTION_CANCEL:
					// Move and cancel block redirects and consume the event, so the WebView never
					// receives drag gestures.
					case MotionEvent.ACTION_MOVE:
						disableFalseClick = true;
						return true;
				}

				return false;
			}
		});
		// Links leaving the page are routed through openUri, which fires the click listener, click
		// tracking and the redirect, in that order.
		webView.setExternalUrlClickListener(new CustomWebView.ExternalUrlClickListener() {
			@Override
			public void onExternalUrlClick(String url) {
				openUri(Uri.parse(url));
			}
		});

		// When the ad is not loaded, only the touch handling and scaling below are applied.
		if(loaded) {
			if (container == null) {
				container = new Container(context.get());
				attachWebViewToContainer();
				applyContainerLayout();
			} else {
				// The watermark is added only in this branch, where the container built by preload
				// still exists.
				if (container.contentLayout == null) {
					attachWebViewToContainer();
				}
				applyContainerLayout();

				if (isWatermarkNeeded) {
					int watermarkSizePx = 19;
					int watermarkPaddingPx = 8;
					int watermarkTopPaddingPx = 1;
					int watermarkSidePaddingPx = 1;
					int landscapeInterscrollerShift = 50;

					// The sizes are passed through getPxToDp before use. Interscroller ads get a
					// top margin of 50 instead of 8 to move the logo down.
					FrameLayout.LayoutParams watermarkParams = new FrameLayout.LayoutParams(getPxToDp(watermarkSizePx), getPxToDp(watermarkSizePx));
					watermarkParams.gravity = Gravity.START;
					if (this instanceof InterscrollerAdInterface) {
						watermarkParams.setMargins(getPxToDp(watermarkPaddingPx), getPxToDp(landscapeInterscrollerShift), getPxToDp(watermarkPaddingPx), 0);
					} else {
						watermarkParams.setMargins(getPxToDp(watermarkPaddingPx), getPxToDp(watermarkPaddingPx), 0, 0);
					}

					logoView = new ImageView(context.get().getApplicationContext());
					logoView.setImageResource(R.drawable.dio_logo_png);
					logoView.setBackgroundColor(0);
					logoView.setAlpha(130);
					logoView.setLayoutParams(watermarkParams);
					logoView.setPadding(getPxToDp(watermarkSidePaddingPx), getPxToDp(watermarkTopPaddingPx), getPxToDp(watermarkSidePaddingPx), getPxToDp(watermarkTopPaddingPx));
					// Index 1 places the logo directly after the WebView at index 0, so it draws
					// on top of the ad.
					adLayout.addView(logoView, 1);
				}
			}
		}
		scaleWebView();
		// Redirects stay blocked after rendering until the user makes a quick tap.
		disableFalseClick = true;
	}

	/**
	 * Order matters here: subclass features are set up before the container applies its layout,
	 * and the state events fire only after the layout is applied.
	 */
	public final void applyContainerLayout() {
		setupContainerFeatures();
		webView.setBackgroundColor(Color.BLACK);
		container.applyLayout();
		// If JavaScript was found off, it is switched back on and the page reloaded; isReloading
		// keeps that reload from counting as a new preload success.
		if(!webView.getSettings().getJavaScriptEnabled()) {
			webView.getSettings().setJavaScriptEnabled(true);
			isReloading = true;
			webView.reload();
		}
		setViewable(true);
		setContainerState("default");

		if(!mraidReadyEventTriggered) {
			triggerEvent("ready", new JSONArray());
			mraidReadyEventTriggered = true;
		}

		// Example: xButtonAfter 2 and xButtonCountdown 5 give 7000 ms. An autoClose of 5 becomes
		// 8000 ms, so the ad never closes before the close button's countdown ends, while an
		// autoClose of 10 stays 10000 ms. A missing xButtonCountdown counts as 5 s.
		int xPostAppearDelayMs = data.optInt("xButtonAfter", 0) * 1000;
		int xButtonCountdownMs = xPostAppearDelayMs + (data.optInt("xButtonCountdown", 5)*1000);
		int autoCloseMs = data.optInt("autoClose",0) * 1000;

		if (autoCloseMs > 0) {
			if(autoCloseMs <= xButtonCountdownMs) {
				autoCloseMs = xButtonCountdownMs + 1000;
			}
			// Posted on the WebView's queue; closeAd removes it if the ad closes first.
			webView.postDelayed(closeAdRunnable, autoCloseMs);
		}
	}

	/**
	 * Reuses the WebView's current parent when it has one; that parent is cast to FrameLayout, so
	 * any other parent type throws ClassCastException.
	 */
	public final void attachWebViewToContainer() {
		if(webView.getParent() == null) {
			FrameLayout fl = new FrameLayout(context.get().getApplicationContext());
			fl.addView(webView);
			fl.setLayoutParams(new FrameLayout.LayoutParams(getWidth(), getHeight()));
			container.contentLayout = fl;
		} else {
			container.contentLayout = (FrameLayout)webView.getParent();
		}
	}

	/**
	 * Without a clickTracking URL, the impression beacon is reused with "?imp" replaced by
	 * "?click"; a beacon without "?imp" is sent unchanged.
	 */
	public final void callClickTracking() {
		String cTrackUrl = data.optString("clickTracking");

		if(!cTrackUrl.isEmpty()) {
			callBeacon(cTrackUrl);
		} else {
			callBeacon(generateImpBeacon().replace("?imp", "?click"));
		}
	}

	@Override
	public void openUri(Uri uri) {
		if(eventListener != null) {
			eventListener.onClicked();
		}

		callClickTracking();
		redirect(uri.toString());
	}

	/**
	 * Falls back to a generated beacon when no imp URL is given.
	 */
	@Override
	public void callImpBeacon() {
		String impBeacon = data.optString("imp");
		if(impBeacon.length() > 0) {
			callBeacon(impBeacon);
		} else {
			String beacon = generateImpBeacon();
			callBeacon(beacon);
		}
		Log.d("HtmlAd", "calling impression beacon: "+impBeacon);
		try {
			// getJSONArray throws when impExtra is missing or is not an array, and a non-string
			// element throws on the cast. Both are caught and logged, and in the second case the
			// remaining extras are skipped.
			JSONArray extraImpBeaconArray = data.getJSONArray("impExtra");
			if (extraImpBeaconArray.length()>0) {
				for(int i=0; i<extraImpBeaconArray.length(); i++) {
					String extrabeacon = (String) extraImpBeaconArray.get(i);
					callBeacon(extrabeacon);
					Log.d("HtmlAd", "Calling Extra impression beacon: " + extrabeacon);
				}
			}
		}
		catch (Exception e) {
			Log.e("HtmlAd", "Failed to get extra impression beacons  " + e);
		}
	}

	/**
	 * Example: metric "adLoad" sends the impression beacon with "&metric=adLoad" appended.
	 */
	public void callMetricTracking(String metric) {
		String imp = data.optString("imp");
		String beacon = imp.isEmpty() ? generateImpBeacon() : imp;
		beacon += "&metric="+ metric;
		Log.d("HtmlAd", "calling "+metric+" metric beacon on " + beacon);
		callBeacon(beacon);
	}

	/**
	 * Does nothing without an activity. Otherwise it cancels the pending auto-close, the container
	 * countdown and the close-button runnable before finishing, so none of them fires after the ad
	 * is gone.
	 */
	@Override
	public void closeAd() {
		if(activity != null) {
			if(webView != null) {
				if(closeAdRunnable != null) {
					webView.removeCallbacks(closeAdRunnable);
					// Nulling the runnable makes a second closeAd call skip this removal.
					closeAdRunnable = null;
				}
			}

			if(container != null) {
				if(container.countDownTimer != null) {
					container.countDownTimer.cancel();
					container.countDownTimer = null;
				}

                if (container.rootView != null) {
                    container.rootView.removeCallbacks(container.closeButtonView.closeRunnable);
                }
            }
			activity.finish();
		}
	}

	/**
	 * Sends exposureChange with [option, position], where the position is the WebView's visible
	 * rectangle in dp plus a visibility mark. Nothing is sent when the container or WebView is
	 * missing.
	 */
	public final void collectAndTriggerEvent(int option) {
		JSONArray params = new JSONArray();
		params.put(option);
		if(container != null && webView != null) {
			try {
				JSONObject pos = new JSONObject();
				Rect rootViewRect = new Rect();
				container.rootView.getGlobalVisibleRect(rootViewRect);
				Rect webViewRect = new Rect();
				webView.getGlobalVisibleRect(webViewRect);

				int cw = container.getDpFromPx(webViewRect.left);
				int ch = container.getDpFromPx(webViewRect.top);
				int cwidth = container.getDpFromPx(webViewRect.width());
				int cheight = container.getDpFromPx(webViewRect.height());

				// hidden share of the ad in percent, negative when the ad starts at or above the root view's top
				double visibility = webView.getHeight() == 0 ? 0 : 100.0 - cheight * 100.0 / container.getDpFromPx(webView.getHeight());
				// Example: a 600 dp tall WebView with 450 dp visible gives 25. It becomes -25 when
				// the root view's top is at or below the WebView's top, and 0 when the WebView has
				// no height.
				visibility = rootViewRect.top >= webViewRect.top ? -visibility : visibility;
				pos.put("x", cw);
				pos.put("y", ch);
				pos.put("width", cwidth);
				pos.put("height", cheight);
				pos.put("visibilityMark", visibility);
				params.put(pos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			triggerEvent("exposureChange", params);
		}
	}

	/**
	 * The event name is inserted between double quotes without escaping, so callers pass plain
	 * names; params are serialized as JSON.
	 */
	public final void triggerEvent(String eventType, JSONArray params) {
		String mraidEvent = "if(mraidController) mraidController.triggerEvent(\""+eventType+"\","+params.toString()+");";
		webView.evaluateJavascript(
				mraidEvent,
				new TriggerEventCallback());
	}

	@Override
	public final void setOrientationProperties(String orientationPropertiesStr) {
		try {
			// Invalid JSON, or a non-boolean allowOrientationChange, is caught by the outer
			// handler, which leaves the remaining keys unapplied.
			JSONObject newOrientationProperties = new JSONObject(orientationPropertiesStr);
			if(newOrientationProperties.has("allowOrientationChange")) {
				// Without an activity the request is dropped and the stored properties stay
				// unchanged.
				if (activity != null) {
					boolean allowOrientationChange = newOrientationProperties.getBoolean("allowOrientationChange");
					try {
						orientationProperties.put("allowOrientationChange", allowOrientationChange);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// false locks the current orientation with NOSENSOR; true returns the choice
					// to the system.
					if(!allowOrientationChange) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
				}
			}
			// This is applied after allowOrientationChange, so a forced orientation replaces the
			// lock requested above; unknown values unlock the orientation unless orientation change
			// is disallowed.
			if(newOrientationProperties.has("forceOrientation")) {
				if (activity != null) {
					String forceOrientation = newOrientationProperties.getString("forceOrientation");
					try {
						orientationProperties.put("forceOrientation", forceOrientation);
						switch (forceOrientation) {
							case "portrait":
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
								break;
							case "landscape":
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
								break;
							default:
								if (orientationProperties.optBoolean("allowOrientationChange", true)) {
									activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
								}
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final boolean isViewable() {
		return isViewable;
	}

	@Override
	public final String getContainerState() {
		return containerState;
	}

	@Override
	public final Context getContext() {
		return context.get();
	}

	/**
	 * Reads from the activity, so it needs an activity to be attached.
	 */
	@Override
	public final String getCurrentAppOrientation() {
		JSONObject currentAppOrientation = new JSONObject();
		String orientation;
		switch (activity.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				orientation = "landscape";
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				orientation = "portrait";
				break;
			default:
				// A null value makes JSONObject.put remove the key, so undefined or square
				// configurations report no orientation at all.
				orientation = null;
		}

		boolean locked = true;
		// Only UNSPECIFIED and SENSOR count as unlocked; NOSENSOR and the sensor portrait or
		// landscape modes set in setOrientationProperties all report locked.
		if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ||
				activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			locked = false;
		}

		try {
			currentAppOrientation.put("orientation", orientation);
			currentAppOrientation.put("locked", locked);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return currentAppOrientation.toString();
	}

	@Override
	public final void setContainerState(String state) {
		// The field is updated before the event so any page query made in response sees the new
		// state.
		containerState = state;
		triggerEvent("stateChange",
				new JSONArray().put(containerState));
	}

	@Override
	public final void setViewable(boolean value) {
		isViewable = value;
		triggerEvent("viewableChange",
				new JSONArray().put(isViewable));
	}

	@Override
	public final void triggerError(final String message) {
		// Posted so the error reaches the page on the WebView's thread, whichever thread reported
		// it.
		webView.post(new TriggerErrorRunnable(this, message));
	}

	/**
	 * Called at the end of every renderComponents run, after any container setup.
	 */
	abstract public void scaleWebView();

	@Override
	public final String getOrientationProperties() {
		// Null only before preload has created the properties.
		if (orientationProperties != null) {
			return orientationProperties.toString();
		}
		return null;
	}

	@Override
	public final CustomWebView getCurrentWebView() {
		return webView;
	}

	/**
	 * Coordinates come from getLeft and getTop, so they are relative to the WebView's parent, not
	 * the screen, and all values are in dp.
	 */
	@Override
	public final String getCurrentPosition() {
		JSONObject currenPosition = new JSONObject();
		try {
			if((container == null || container.rootView == null) && webView == null) {
				return currenPosition.toString();
			}
			int cx = container.getDpFromPx(webView.getLeft());
			int cy = container.getDpFromPx(webView.getTop());
			currenPosition.put("x", cx);
			currenPosition.put("y", cy);
			int cWidth = container.getDpFromPx(webView.getWidth());
			int cHeight = container.getDpFromPx(webView.getHeight());
			currenPosition.put("width", cWidth);
			currenPosition.put("height", cHeight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return currenPosition.toString();
	}

	@Override
	public final String getDefaultPosition() {
		JSONObject defaultPosition = new JSONObject();
		try {
			if(container == null || container.rootView == null) {
				return defaultPosition.toString();
			}

            int cx = container.getDpFromPx(container.rootView.getLeft());
            int cy = container.getDpFromPx(container.rootView.getTop());
            defaultPosition.put("x", cx);
            defaultPosition.put("y", cy);
            int cWidth = container.getDpFromPx(container.rootView.getWidth());
            int cHeight = container.getDpFromPx(container.rootView.getHeight());
            defaultPosition.put("width", cWidth);
            defaultPosition.put("height", cHeight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultPosition.toString();
	}

	@Override
	public final String getExpandProperties() {
		JSONObject expandProperties = new JSONObject();
		try {
			if(container == null || container.rootView == null) {
				return expandProperties.toString();
			}
			int width = container.getDpFromPx(container.rootView.getWidth());
			int height = container.getDpFromPx(container.rootView.getHeight());
			expandProperties.put("width", width);
			expandProperties.put("height", height);
			expandProperties.put("useCustomClose", false);
			expandProperties.put("isModal", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return expandProperties.toString();
	}

	@Override
	public final void setExpandProperties() {}

	@Override
	public final String getMaxSize() {
		JSONObject maxSize = new JSONObject();
		try {
			if((container == null || container.rootView == null) && webView == null) {
				return maxSize.toString();
			}
			int width = container.getDpFromPx(webView.getWidth());
			int height = container.getDpFromPx(webView.getHeight());
			maxSize.put("width", width);
			maxSize.put("height", height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return maxSize.toString();
	}

	@Override
	public final String getScreenSize() {
		JSONObject screenSize = new JSONObject();
		if(container != null) {
			int width = container.getDpFromPx(Controller.getInstance().deviceDescriptor.getPxWidth());
			int height = container.getDpFromPx(Controller.getInstance().deviceDescriptor.getPxHeight());
			try {
				screenSize.put("width", width);
				screenSize.put("height", height);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return screenSize.toString();
	}

	@Override
	public final void createMraidEnvObject() {
		JSONObject jsMraidObject = new JSONObject();
		try {
			jsMraidObject.put("version", "3.0");
			jsMraidObject.put("sdk", "com.calsavex SDK");
			jsMraidObject.put("sdkVersion", "4.7.8");

			String mraidEnvCommand =
					"window.MRAID_ENV = "+ jsMraidObject.toString()+";";

			webView.evaluateJavascript(mraidEnvCommand, new MraidEnvCallback());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final boolean isMraidEnvObjectCreated() {
		return mraidEnvCreated;
	}

	@Override
	public final void setMraidEnvObjectCreated() {
		mraidEnvCreated = true;
	}

	@Override
	public final boolean isRedirectDisabled() {
		return this.disableFalseClick;
	}

	@Override
	public final void logSslError(String errorMessage, String url) {
		if(sslErrorLogged) {
			return;
		}
		JSONObject eParams = new JSONObject();
		try {
			eParams.put("url", url);
			eParams.put("placementId", this.placementId);
			eParams.put("adId", this.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String eventType = "SslError";
		Log.e("HtmlAd", eventType+": "+errorMessage);
		Controller.getInstance().logError(eventType+": "+errorMessage, "", eParams, 1);
		sslErrorLogged = true;
	}

	@Override
	public final void setFallbackTriggered() {
		this.fallbackTriggered = true;
		Controller.getInstance().logMessage(Log.DEBUG,"Fallback triggered", "HtmlAd");
	}

	@Override
	public final boolean isFallbackTriggered() {
		return fallbackTriggered;
	}

	public final void setOmAdSession(CustomWebView destinationWebView, View[] friendlyObstructions) {
		// With Open Measurement off, omAdSession is left as it was.
		if (Controller.getInstance().omEnabled) {
			OmController omController = OmController.getInstance();
			this.omAdSession = omController.createAdSession(destinationWebView, friendlyObstructions);
		}
	}

	@Override
	public void getScreenScreenCapture(AdUnit.ScreenCaptureListener listener){
		// Returns without calling the listener when the WebView is not laid out or the root view
		// is missing.
		if(webView == null || webView.getWidth() <= 0 || webView.getHeight() <= 0 ||
				container == null || container.rootView == null) {
			return;
		}
		Bitmap webViewScreenshot = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(webViewScreenshot);
		webView.draw(canvas);

		Point globalOffset = new Point();
		Rect webViewOffset = new Rect();
		// getGlobalVisibleRect fills the rectangle in screen coordinates and the offset of the
		// view's origin. Subtracting the offset gives the visible area in the root view's own
		// coordinates: a root at (0,200) showing (0,200,1080,1400) gives (0,0,1080,1200).
		container.rootView.getGlobalVisibleRect(webViewOffset, globalOffset);

		listener.onScreenCaptured(
				new ScreenCapture(
						webViewScreenshot,
						container.rootView.getWidth(),
						container.rootView.getHeight(),
						webView.getWidth(),
						webView.getHeight(),
						webView.getContentWidth(),
						webView.getContentHeight(),
						new Rect(
								webViewOffset.left - globalOffset.x,
								webViewOffset.top - globalOffset.y,
								webViewOffset.right - globalOffset.x,
								webViewOffset.bottom - globalOffset.y
						)));
	}

	@Override
	public final void playVideo(Uri videoUrl) {
		// Only one player is kept: an earlier one found by its tag is removed first.
		if(container.rootView.findViewWithTag("videoPlayer") != null) {
			container.rootView.removeView(container.rootView.findViewWithTag("videoPlayer"));
		}
		VideoPlayer videoPlayer = new VideoPlayer();
		VideoPlayer.OnStartListener startListener = new VideoPlayer.OnStartListener() {
			@Override
			public void onStart() {
				activity.setVideoPlaying(false);
			}
		};
		videoPlayer.addOnStartListener(startListener);

		// Completion, error and skip all restore the ad content and close button and hide the
		// player; skip also stops playback.
		VideoPlayer.OnCompletionListener completionListener = new VideoPlayer.OnCompletionListener() {
			@Override
			public void onComplete() {
				activity.setVideoPlaying(true);
				container.contentLayout.setVisibility(View.VISIBLE);
				if (container.closeButtonView.closeButton != null) {
					container.closeButtonView.closeButton.setVisibility(View.VISIBLE);
				}
				videoPlayer.playerView.setVisibility(View.GONE);
			}
		};
		videoPlayer.addOnCompletionListener(completionListener);

		VideoPlayer.OnErrorListener errorListener = new VideoPlayer.OnErrorListener() {
			@Override
			public void onError(int what, int extra, String message) {
				activity.setVideoPlaying(true);
				container.contentLayout.setVisibility(View.VISIBLE);
				if (container.closeButtonView.closeButton != null) {
					container.closeButtonView.closeButton.setVisibility(View.VISIBLE);
				}
				videoPlayer.playerView.setVisibility(View.GONE);
			}
		};
		videoPlayer.addOnErrorListener(errorListener);

		VideoPlayer.OnSkipListener skipListener = new VideoPlayer.OnSkipListener() {
			@Override
			public void onSkip() {
				activity.setVideoPlaying(true);
				container.contentLayout.setVisibility(View.VISIBLE);
				if (container.closeButtonView.closeButton != null) {
					container.closeButtonView.closeButton.setVisibility(View.VISIBLE);
				}
				videoPlayer.stop();
				videoPlayer.playerView.setVisibility(View.GONE);
			}
		};
		videoPlayer.addOnSkipListener(skipListener);

		videoPlayer.setFeature("showTimer", true);
		videoPlayer.setFeature("skippable", true);
		videoPlayer.setOption(1, "skipAfter");
		videoPlayer.setFeature("soundControl", true);
		videoPlayer.setFeature("continuous", true);

		videoPlayer.render(context.get());
		videoPlayer.playerView.setTag("videoPlayer");
		videoPlayer.playerView.setBackgroundColor(Color.BLACK);
		ColorDrawable black = new ColorDrawable(Color.BLACK);
		if (videoPlayer.backgroundView != null) {
			videoPlayer.backgroundView.setBackgroundDrawable(black);
		}
		videoPlayer.start(videoUrl, 0.0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);

		// The player covers the root view at full size, while the content is made invisible
		// instead of gone, so its layout stays in place.
		container.rootView.addView(videoPlayer.playerView, layoutParams);
		container.contentLayout.setVisibility(View.INVISIBLE);
		if (container.closeButtonView.closeButton != null) {
			container.closeButtonView.closeButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called at the start of applyContainerLayout, before the container applies its layout.
	 */
	abstract public void setupContainerFeatures();

	/**
	 * Posted with a delay by applyContainerLayout for auto-close and removed again in closeAd.
	 */
	public final class CloseAdRunnable implements Runnable {
        @Override
        public void run() {
			closeAd();
        }
    }
}
