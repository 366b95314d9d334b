/*
 * Shows an app-open ad each time an activity of the application starts, and keeps one loaded for
 * the next start. The constructor registers for activity lifecycle callbacks, makes itself the
 * ad's listener and asks for the first load. After that, control arrives only through those
 * callbacks. On a start it shows the ad if one is ready, otherwise it asks for a load. After the
 * ad is hidden or fails to display, it loads the next one. The single appOpenAd object carries the
 * whole state, and readiness is read from it rather than kept here.
 */
package com.ellanix.christmassongsforsleeping;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

/**
 * Shows an app-open ad when an activity of the app starts, if one is ready, and loads the next one
 * after it. The application keeps it alive through its activity lifecycle callbacks.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, MaxAdListener {
    private final MaxAppOpenAd appOpenAd;

    public AppOpenManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        appOpenAd = new MaxAppOpenAd(application.getString(R.string.appOpen), application);
        // The listener must be set before the first loadAd, since the ad reports its load and
        // display results to it.
        appOpenAd.setListener(this);
        appOpenAd.loadAd();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Runs on every activity start, including a return from the background, so an ad ready at
        // that moment is shown right away.
        if (appOpenAd.isReady()) {
            appOpenAd.showAd();
        } else {
            appOpenAd.loadAd();
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Loading again once the shown ad closes means the next activity start usually finds one
        // ready.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A failed display still consumes the attempt, so a fresh load is requested to recover.
        appOpenAd.loadAd();
    }

    /**
     * Nothing is tracked on load, because readiness is checked through isReady at the next start.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
