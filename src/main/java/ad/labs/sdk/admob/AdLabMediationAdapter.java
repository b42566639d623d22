/*
 * Loads a banner for the mediation custom-event API from a view object passed in as the
 * custom-event extra. requestBannerAd casts that extra, keeps it in adBanner and asks it to load.
 * A successful load hands the same view to the mediation listener. A failed load, a missing extra
 * or a wrong type each end in onFailedToReceiveAd. destroy later pauses whichever view was stored.
 */
package ad.labs.sdk.admob;

import ad.labs.sdk.AdView;
import ad.labs.sdk.MediationAdView;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

/**
 * Banner adapter for the mediation custom-event API; the banner view must arrive as the
 * custom-event extra object, and is loaded here.
 */
public class AdLabMediationAdapter implements CustomEventBanner {

    private static final String TAG = "AdLab";
    /**
     * Set only by a successful cast in requestBannerAd and null until then, which destroy checks
     * for.
     */
    private MediationAdView adBanner;

    @Override
    public void destroy() {
        if (adBanner != null)
            adBanner.pause();
    }

    @Override
    public void requestBannerAd(final CustomEventBannerListener bannerListener, final Activity activity, String label, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra) {
        Log.d(TAG, "AdLab banner call...");
        if (customEventExtra != null) {
            try {
                // A wrong type throws ClassCastException here, before loadAd runs, and the field
                // keeps its previous value.
                adBanner = (MediationAdView) customEventExtra;
                adBanner.loadAd(new AdView.OnAdRequestListener() {
                    @Override
                    public void onAdLoaded()
                    {
                        Log.d(TAG, "  MediationAdBanner received");
                        // The extra object itself is the view handed back for display.
                        bannerListener.onReceivedAd(adBanner);
                    }

                    @Override
                    public void onAdRequestFailed()
                    {
                        Log.d(TAG, "  MediationAdBanner on failed to receive");
                        bannerListener.onFailedToReceiveAd();
                    }

                    // Close and click events are not passed on to the mediation listener.
                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onAdClick() {

                    }
                });
            } catch (ClassCastException e) {
                Log.d(TAG, "  Custom event extras not contain MediationAdBanner");
                bannerListener.onFailedToReceiveAd();
            }
        } else {
            Log.d(TAG, "  Custom event extras not configured.");
            bannerListener.onFailedToReceiveAd();
        }
    }
}
