/*
 * Stand-in for what the AppLovin MAX SDK's full-screen ads share. No ad network is reachable here:
 * a load fills at once with a blank ad, and showing it reports it displayed and then hidden.
 */
package com.applovin.mediation.ads;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public abstract class StandInFullscreenAd {
    /** Only a test's own call sets this; while it is set, every load fails. */
    public static boolean loadsFail;

    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd ad;

    StandInFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (loadsFail) {
            log("load failed");
            listener.onAdLoadFailed(adUnitId, new MaxError() { });
            return;
        }
        ad = new MaxAd() { };
        log("loaded");
        listener.onAdLoaded(ad);
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        if (shown == null) {
            listener.onAdDisplayFailed(null, new MaxError() { });
            return;
        }
        log("displayed");
        listener.onAdDisplayed(shown);
        listener.onAdHidden(shown);
    }

    private void log(String event) {
        Log.i("AppLovinSdk", getClass().getSimpleName() + " " + adUnitId + " " + event);
    }
}
