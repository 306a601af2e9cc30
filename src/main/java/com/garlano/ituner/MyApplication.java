/*
 * Sets up the process-wide services in a fixed order when the process starts, and exposes them
 * through getters on a static instance. onCreate plants a debug log tree only when none is
 * planted, reads the manifest meta-data and the version name, then builds consent, analytics,
 * usage tracking, the database session, home tabs, billing, app settings and the ad manager. A
 * lifecycle callback counts started activities to open and close usage tracking sessions. The
 * static instance and the getters hold their values only after onCreate has run.
 */
package com.garlano.ituner;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garlano.coreprovider.ads.listeners.InterstitialEvents;
import com.garlano.coreprovider.analytics.FirebaseAnalyticsService;
import com.garlano.coreprovider.billing.BillingModule;
import com.garlano.coreprovider.consent.AdsConsent;
import com.garlano.coreprovider.consent.GoogleAdsConsent;
import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.analytics2.AnalyticsManager2;
import com.garlano.ituner.analytics2.AnalyticsManager2Impl;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.application.DefaultActivityLifecycleCallbacks;
import com.garlano.ituner.appunlock.AppUnlockRepositoryImpl;
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository;
import com.garlano.ituner.usagetracker.AppUsageTrackerModule;
import com.garlano.ituner.usagetracker.AppUsageTrackerSessionUtils;
import com.garlano.ituner.utils.NightModeUtils;
import com.garlano.mytuner.dataprovider.db.DatabaseManager;
import com.garlano.mytuner.dataprovider.db.errors.RadiosDatabaseException;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;

import java.util.Collections;

import timber.log.Timber;

/**
 * The program's Application: creates the consent, analytics, usage tracker, database, home tabs and
 * billing objects that the rest of the code reads from {@link #getInstance()}.
 */
public class MyApplication extends Application {

    /**
     * Set first in onCreate, so everything built after it can already reach the instance; it is
     * null before then.
     */
    public static MyApplication instance;

    /**
     * The meta-data name that the AppHarbr key is read under, not the key itself.
     */
    public static final String APPHARBR_API_KEY = "com.garlano.ads.APPHARBR_API_KEY";

    private AdsConsent adsConsent;
    private AnalyticsManager2 analyticsManager;
    private AppUsageTrackerModule appUsageTrackerModule;
    private DaoSession daoSession;
    private HomeTabsRepository homeTabsRepository;
    private BillingModule billingModule;
    private String versionName;
    private Bundle metadataBundle;
    /**
     * Changed only in activity lifecycle callbacks, which Android delivers on the main thread.
     */
    private int startedActivities;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The guard keeps out a second DebugTree when a tree was planted earlier, which would log
        // every line twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // Read before the ad manager is injected below, which takes the AppHarbr key from this
        // bundle.
        metadataBundle = readMetadata();
        versionName = readVersionName();
        // The night mode stored in the settings holds from the app's start.
        NightModeUtils.applyNightMode(this);
        adsConsent = new GoogleAdsConsent(this);
        analyticsManager = new AnalyticsManager2Impl(Collections.singletonList(new FirebaseAnalyticsService(this)));
        appUsageTrackerModule = new AppUsageTrackerModule(this);
        registerActivityLifecycleCallbacks(new DefaultActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: the check sees the count before this start, so only the step
                // from 0 to 1 opens a session. Starting A takes the count from 0 to 1 and opens
                // one; starting B next takes it from 1 to 2 and does nothing.
                if (startedActivities++ == 0) {
                    AppUsageTrackerSessionUtils.INSTANCE.onSessionStarted(appUsageTrackerModule);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement: only the step from 1 to 0 closes the session, so moving between
                // two activities keeps one session when the new one starts before the old one
                // stops.
                if (--startedActivities == 0) {
                    AppUsageTrackerSessionUtils.INSTANCE.onSessionStopped(appUsageTrackerModule);
                }
            }
        });
        try {
            // A database that cannot be opened stops the app here, turned into an unchecked
            // exception thrown from onCreate.
            daoSession = DatabaseManager.INSTANCE.initialize(this);
        } catch (RadiosDatabaseException e) {
            throw new IllegalStateException(e);
        }
        homeTabsRepository = new HomeTabsRepository(this);
        // No licence key is bundled: a blank key leaves billing off and the app unpaid.
        billingModule = BillingModule.getComponent(this, Collections.singletonList("pro_upgrade"), "");
        // The billing results (verified purchases only) are what unlocks the app.
        AppUnlockRepositoryImpl appUnlockRepository = new AppUnlockRepositoryImpl(this);
        // Only a successful purchase unlocks the app; a failed one changes nothing here.
        billingModule.addPurchaseListener((price, success) -> {
            if (success) appUnlockRepository.purchasedInApp();
        });
        // Unlike the purchase listener, a false answer from connect is passed on as a failed
        // verification.
        billingModule.connect(unlocked -> {
            if (unlocked) appUnlockRepository.purchasedInApp();
            else appUnlockRepository.purchaseVerificationFailed();
        });
        // Needs appUnlockRepository and appUsageTrackerModule, so it runs after both are built;
        // the store link is built from the package name.
        AppSettingsManager.INSTANCE.init(getPackageName(), "https://play.google.com/store/apps/details?id=" + getPackageName(),
                appUnlockRepository, appUsageTrackerModule);
        // An empty AppHarbr key (none in the manifest) leaves the ad verification SDK off.
        AdManager.INSTANCE.inject(this, metadataBundle.getString(APPHARBR_API_KEY, ""));
        // The interstitial wrappers take these events when AdManager builds them.
        AdManager.INSTANCE.setInterstitialEvents(new InterstitialEvents() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onDisplayed() {
                // Counted only when the interstitial is really displayed; onLoadStart records
                // nothing.
                analyticsManager.adsSawInterstitial();
            }

            @Override
            public void onShowFailed() {
                analyticsManager.adsShowInterstitialFailed();
            }
        });
    }

    private Bundle readMetadata() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A null metaData becomes an empty Bundle, so the getString call in onCreate never
            // runs on null.
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    private String readVersionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A missing name becomes an empty string, so getVersionName never answers null after
            // onCreate.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public AdsConsent getAdsConsent() {
        return adsConsent;
    }

    public AnalyticsManager2 getAnalyticsManager() {
        return analyticsManager;
    }

    public AppUsageTrackerModule getAppUsageTrackerModule() {
        return appUsageTrackerModule;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public HomeTabsRepository getHomeTabsRepository() {
        return homeTabsRepository;
    }

    public BillingModule getBillingModule() {
        return billingModule;
    }

    public String getVersionName() {
        return versionName;
    }

    public Bundle getMetadataBundle() {
        return metadataBundle;
    }

    /** The app's activities that are started: 0 while the app is in the background. */
    public int getStartedActivities() {
        return startedActivities;
    }
}
