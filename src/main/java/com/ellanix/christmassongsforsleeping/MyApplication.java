/*
 * Sets up the process before any activity starts: installs multidex support, runs the SafeDK hook,
 * starts the AppLovin SDK without waiting for it, and creates AppOpenManager.
 */
package com.ellanix.christmassongsforsleeping;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MyApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext lets classes from secondary dex files load before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/ellanix/christmassongsforsleeping/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        MultiDex.install(this);
        super.onCreate();

        AppLovinSdk.initializeSdk(this, MyApplication::onSdkInitialized);

        // The instance is not stored; it registers itself for the activity lifecycle callbacks in
        // its constructor, which keeps it alive.
        new AppOpenManager(this);
    }

    /**
     * Completion callback for initializeSdk; it does nothing with the configuration it receives.
     */
    private static void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {

    }
}
