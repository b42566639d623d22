/*
 * Shows a fullscreen ad in an AdView and passes its events to other components as sticky
 * broadcasts. There are four broadcast actions: failed request, loaded, closed and clicked, each
 * sent with the default category. The ad id comes from the launch intent's extra when there is
 * one, otherwise from the default in the static field. Loading starts in onResume and pauses in
 * onPause. onDestroy removes all four sticky broadcasts, so later receivers don't see events left
 * over from this instance.
 */
package ad.labs.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Fullscreen activity with Adlab advertising
 */
public class AdLabActivity extends Activity {

    public static final String AD_ID_EXTRA = "ad_id";

    public static final String CLOSE_FULLSCREEN_ACTION = "ad.labs.sdk.CLOSE_FULLSCREEN_ACTION";
    public static final String REQUEST_FAILED_FULLSCREEN_ACTION = "ad.labs.sdk.REQUEST_FAILED_FULLSCREEN_ACTION";
    public static final String LOAD_FULLSCREEN_ACTION = "ad.labs.sdk.LOAD_FULLSCREEN_ACTION";
    public static final String CLICK_FULLSCREEN_ACTION = "ad.labs.sdk.CLICK_FULLSCREEN_ACTION";

    /**
     * This field is static, so an id taken from one launch's extra stays the default for later
     * launches in the same process that pass no extra.
     */
    private static String ADLAB_FULL_SCR_PUB_ID = "526400";


    private AdView adView;

    /**
     * Each callback maps to one action. A sticky broadcast stays available, so a receiver that
     * registers after the event still gets the latest one until onDestroy removes it.
     */
    private AdView.OnAdRequestListener adListener = new AdView.OnAdRequestListener() {
        @Override
        public void onAdRequestFailed() {
            Intent requestFailedIntent = new Intent(REQUEST_FAILED_FULLSCREEN_ACTION);
            requestFailedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendStickyBroadcast(requestFailedIntent);
        }

        @Override
        public void onAdLoaded() {
            Intent loadIntent = new Intent(LOAD_FULLSCREEN_ACTION);
            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendStickyBroadcast(loadIntent);
        }

        @Override
        public void onAdClose() {
            Intent closeIntent = new Intent(CLOSE_FULLSCREEN_ACTION);
            closeIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendStickyBroadcast(closeIntent);
        }

        @Override
        public void onAdClick() {
            Intent clickIntent = new Intent(CLICK_FULLSCREEN_ACTION);
            clickIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendStickyBroadcast(clickIntent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_NoTitleBar);
        setContentView(R.layout.activity_adlab);
        adView = (AdView) findViewById(R.id.adView);

        // The listener is attached here, before onResume starts any load, so no callback can
        // arrive without a listener.
        adView.setOnAdRequestListener(adListener);

        // If there are no extras, or no id extra, the id already held in the static field is used.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey(AD_ID_EXTRA)) {
                ADLAB_FULL_SCR_PUB_ID = extras.getString(AD_ID_EXTRA);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to the activity requests the ad again.
        adView.loadAd(ADLAB_FULL_SCR_PUB_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A back press sends the same close action as the ad's own close callback, so receivers
        // learn the ad was dismissed either way.
        Intent closeIntent = new Intent(CLOSE_FULLSCREEN_ACTION);
        closeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendStickyBroadcast(closeIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each removal intent uses the same action and category as the one that was sent, so it
        // matches that sticky broadcast.
        Intent intent = new Intent(CLOSE_FULLSCREEN_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        removeStickyBroadcast(intent);

        intent = new Intent(REQUEST_FAILED_FULLSCREEN_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        removeStickyBroadcast(intent);

        intent = new Intent(LOAD_FULLSCREEN_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        removeStickyBroadcast(intent);

        intent = new Intent(CLICK_FULLSCREEN_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        removeStickyBroadcast(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the configuration changes without recreating the activity, the ad is redisplayed
        // from the cache instead of being requested again.
        adView.restoreAdFromCache();
    }
}
