/*
 * Stand-in for the AppLovin SDK's entry point, which no registry reached here serves: there is no
 * ad network to start, so initialization completes at once.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initialized");
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }
}
