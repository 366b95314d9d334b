/* Stand-in for the AppLovin MAX SDK's interstitial ad: see StandInFullscreenAd. */
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxInterstitialAd extends StandInFullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }
}
