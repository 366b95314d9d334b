/*
 * Stand-in for the AppLovin MAX SDK's banner view: no ad network is reachable here, so a load
 * leaves the blank view in place.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        Log.i("AppLovinSdk", "MaxAdView " + adUnitId + " loaded");
    }
}
