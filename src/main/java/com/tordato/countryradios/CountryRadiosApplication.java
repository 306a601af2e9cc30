/*
 * Extends the shared application class with a static handle to itself and the UI remote config,
 * which onCreate builds once per process.
 */
package com.tordato.countryradios;

import com.garlano.ituner.MyApplication;
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig;

/**
 * The manifest's Application: MyApplication plus the country radios UI settings from remote config.
 */
public class CountryRadiosApplication extends MyApplication {

    public static CountryRadiosApplication instance;

    private CountryRadiosUIRemoteConfig uiRemoteConfig;

    public static CountryRadiosApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so code run by the parent's onCreate can already reach
        // getInstance().
        instance = this;
        super.onCreate();
        uiRemoteConfig = new CountryRadiosUIRemoteConfig(this);
    }

    public CountryRadiosUIRemoteConfig getUiRemoteConfig() {
        return uiRemoteConfig;
    }
}
