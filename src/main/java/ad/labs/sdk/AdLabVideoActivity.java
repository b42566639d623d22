/*
 * Plays a fullscreen video ad in landscape, built from the response saved in preferences. onCreate
 * reads that response and parses it with ParseTask. It then builds a FullscreenVideoBanner from
 * the first parsed banner and adds the banner's view to the container. Last, it adds a corner
 * button that switches between two states: a small play icon and a large logo. Each tap swaps the
 * button's size, background and listener, so taps alternate between the two listeners. Tapping the
 * large logo also opens a site.
 */
package ad.labs.sdk;

import ad.labs.sdk.api.ResponseParser;
import ad.labs.sdk.api.ResponseParser.BannerType;
import ad.labs.sdk.banners.FullscreenVideoBanner;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.CommonUtils;
import ad.labs.sdk.utils.PreferenceUtils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class AdLabVideoActivity extends Activity {

    private ViewGroup view;

    private Resources res;

    private int btnAdLabPlayBigWidth;
    private int btnAdLabPlayBigHeigth;

    private int btnAdLabBigWidth;
    private int btnAdLabBigHeigth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

        res = getResources();

        // The activity asks for landscape when it is not already in it. The system may then
        // recreate the activity, which runs onCreate again in landscape.
        if (res.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Both button sizes are read once. The play pair sets the small state and the full pair
        // sets the large logo state.
        btnAdLabPlayBigWidth = res
                .getDimensionPixelSize(R.dimen.btn_adlabs_play_w);
        btnAdLabPlayBigHeigth = res
                .getDimensionPixelSize(R.dimen.btn_adlabs_play_h);

        btnAdLabBigWidth = res.getDimensionPixelSize(R.dimen.btn_adlabs_full_w);
        btnAdLabBigHeigth = res.getDimensionPixelSize(R.dimen.btn_adlabs_full_h);

        setContentView(R.layout.activity_adlab_video);
        view = (ViewGroup) findViewById(R.id.videoContainer);

        String response = PreferenceUtils.getResponse(this);
        ArrayList<Banner> banners = new ArrayList<Banner>();

        try {
            // get() blocks the UI thread until parsing ends, so the background task is in effect
            // synchronous here. If it is interrupted or fails, the catches below skip the banner,
            // but the button is still added.
            banners = new ParseTask(response).execute().get();

            FullscreenVideoBanner banner = new FullscreenVideoBanner(this);
            banner.setAdView(view);
            // Throws IndexOutOfBoundsException if parsing returned no banners, caught below.
            banner.setBanner(banners.get(0));

            view.addView(banner.getView());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // The button is added after the banner view, so it sits on top of it in the container.
        addAdLabsButton();
    }

    private void addAdLabsButton() {
        LayoutParams params = new FrameLayout.LayoutParams(
                btnAdLabPlayBigWidth, btnAdLabPlayBigHeigth, Gravity.RIGHT
                | Gravity.TOP
        );

        // The button is inflated with a null root, so the layout params below are the ones that
        // apply.
        Button b = (Button) LayoutInflater.from(this).inflate(
                R.layout.layout_btn_adlab_logo, null
        );

        // The cycle starts in the small play state.
        b.setOnClickListener(new FirstAdLabClickListener(ResponseParser.BannerType.FULLSCREEN_VIDEO));
        view.addView(b, params);
    }

    private class FirstAdLabClickListener implements OnClickListener {

        private BannerType bannerType;

        public FirstAdLabClickListener(BannerType bannerType) {
            this.bannerType = bannerType;
        }

        @Override
        public void onClick(View v) {
            // The large logo state uses the same right-top gravity, so the button grows from the
            // corner.
            LayoutParams params = new FrameLayout.LayoutParams(
                    btnAdLabBigWidth, btnAdLabBigHeigth, Gravity.RIGHT
                    | Gravity.TOP);

            v.setLayoutParams(params);
            v.setBackgroundResource(R.drawable.logo_1136x640);

            // The listener replaces itself, so the next tap goes to SecondAdLabClickListener.
            v.setOnClickListener(new SecondAdLabClickListener(bannerType));
        }
    }

    private class SecondAdLabClickListener implements OnClickListener {

        private BannerType bannerType;

        public SecondAdLabClickListener(BannerType bannerType) {
            this.bannerType = bannerType;
        }

        @Override
        public void onClick(View v) {
            // The site opens first; then the button shrinks back to the play icon.
            CommonUtils.openSite(
                    AdLabVideoActivity.this, "http://m.ad-network.example/"
            );

            LayoutParams params = new FrameLayout.LayoutParams(
                    btnAdLabPlayBigWidth, btnAdLabPlayBigHeigth, Gravity.RIGHT
                    | Gravity.TOP
            );

            v.setLayoutParams(params);
            v.setBackgroundResource(R.drawable.btn_adlab_play);

            // Setting the first listener again brings back the small state, so the two states keep
            // alternating.
            v.setOnClickListener(new FirstAdLabClickListener(bannerType));
        }
    }

    /**
     * Parses off the UI thread, but the caller waits with get(), so the result comes back through
     * get() and not through onPostExecute.
     */
    private class ParseTask extends AsyncTask<Void, Void, ArrayList<Banner>> {

        private String response;

        public ParseTask(String response) {
            this.response = response;
        }

        @Override
        protected ArrayList<Banner> doInBackground(Void... params) {
            ResponseParser parser = new ResponseParser(response);
            return parser.getBanners();
        }

        /**
         * Empty, since the result is taken from get() in onCreate.
         */
        @Override
        public void onPostExecute(ArrayList<Banner> result) {
        }
    }

}
