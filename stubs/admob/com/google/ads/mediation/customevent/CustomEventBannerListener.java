/*
 * Stand-in for the old AdMob SDK, which no registry serves: only what ad.labs.sdk.admob calls.
 */
package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * How an adapter tells the mediation host what its request gave.
 */
public interface CustomEventBannerListener {

    void onReceivedAd(View view);

    void onFailedToReceiveAd();
}
