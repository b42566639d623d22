/*
 * Stand-in for the old AdMob SDK, which no registry serves: only what ad.labs.sdk.admob calls.
 */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

/**
 * A banner adapter that the mediation host loads by class name.
 */
public interface CustomEventBanner {

    void destroy();

    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
            String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,
            Object customEventExtra);
}
