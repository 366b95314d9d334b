/* Stand-in for the AppLovin MAX SDK's app-open ad: see StandInFullscreenAd. */
package com.applovin.mediation.ads;

import android.content.Context;

public class MaxAppOpenAd extends StandInFullscreenAd {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId);
    }
}
