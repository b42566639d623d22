/*
 * Robolectric tests that start AdLabActivity with an ad_id extra against the local server that
 * StandInServer runs. They check what the AdView shows, which sites taps open, which sticky
 * broadcasts are sent and what is cached. Each test goes through start or open, which replace the
 * controller and adView fields, so a second open in one test moves every later check to the new
 * activity. StandInServer.await does the waiting by idling the main looper until a condition
 * holds. ResponseParser's static secret and the running server are shared between tests.
 */
package ad.labs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.labs.sdk.api.ResponseParser;
import ad.labs.sdk.utils.PreferenceUtils;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdLabActivityTest {

    private Application app;
    private ActivityController<AdLabActivity> controller;
    private AdView adView;

    @Before
    public void setUp() throws Exception {
        // Must come before the first request, since start sets the server address that the SDK
        // reads; later calls do nothing while the server runs.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts AdLabActivity with the ad_id extra, which sends its request. */
    private void start(String adId) {
        // setup() takes the activity through create, start and resume, and the request goes out
        // from there.
        controller = Robolectric.buildActivity(AdLabActivity.class,
                new Intent(app, AdLabActivity.class).putExtra(AdLabActivity.AD_ID_EXTRA, adId)).setup();
        adView = (AdView) controller.get().findViewById(R.id.adView);
    }

    /** Starts AdLabActivity with the ad_id extra and waits for its banner and images. */
    private AdLabActivity open(String adId) throws Exception {
        start(adId);
        // Waits for a child and for a drawable in every ImageView beneath the AdView, since images
        // arrive through the image loader's callbacks.
        StandInServer.await(() -> adView.getChildCount() > 0 && imagesLoaded(adView));
        return controller.get();
    }

    static boolean imagesLoaded(View view) {
        // An ImageView with no drawable yet fails the whole tree; any other leaf passes.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() == null) {
            return false;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!imagesLoaded(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The view's button with this text, or null. */
    static Button button(View view, String text) {
        // Searches depth-first in child order, so the first matching button wins; "" finds a
        // button with no text.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Intent sticky(String action) {
        IntentFilter filter = new IntentFilter(action);
        // With a null receiver, registerReceiver only returns the current sticky intent that
        // matches, or null; the category lets intents sent with CATEGORY_DEFAULT match too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return app.registerReceiver(null, filter);
    }

    private String nextSite() {
        // Takes the next queued started activity, and fails unless it is a view intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void textBannerShowsIsCachedAndReloadsAfterDelay() throws Exception {
        open("526400");
        View banner = adView.getChildAt(0);
        TextView text = (TextView) banner.findViewById(R.id.tvAdText);
        assertEquals("Запчасти для ГАЗ", text.getText().toString());
        // The colours carry full alpha, as Color.parseColor returns for a six-digit #RRGGBB value.
        assertEquals(0xFFFFEB3B, text.getCurrentTextColor());
        assertEquals(0xFF0D47A1, ((ColorDrawable) banner.getBackground()).getColor());
        assertNotNull(sticky(AdLabActivity.LOAD_FULLSCREEN_ACTION));
        assertTrue(PreferenceUtils.getResponse(app).contains("Запчасти для ГАЗ"));

        String secret = ResponseParser.getSecret();
        // Moves the looper clock 10 s ahead so that posts delayed within that time run; the wait
        // then expects a new request to change the secret.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StandInServer.await(() -> !secret.equals(ResponseParser.getSecret()));
    }

    @Test
    public void resultWaitingForMainThreadSurvivesGarbageCollection() throws Exception {
        start("image");
        // Gives the request time to finish in the background while nothing idles the main looper,
        // so its result is still waiting for the main thread when the collector runs.
        Thread.sleep(1000);
        System.gc();
        StandInServer.await(() -> adView.getChildCount() > 0);
    }

    @Test
    public void imageAndFullscreenImageBannersShow() throws Exception {
        open("image");
        assertTrue(adView.getChildAt(0) instanceof ImageView);
        // The image banner's close button has empty text, while the fullscreen one is labelled
        // "Закрыть".
        assertNotNull(button(adView, ""));

        open("fullscreen");
        assertTrue(adView.getChildAt(0) instanceof ImageView);
        assertNotNull(button(adView, "Закрыть"));
    }

    @Test
    public void severalBannersShowAsListWithCloseAndLogo() throws Exception {
        open("list");
        LinearLayout list = (LinearLayout) adView.findViewById(R.id.llBanners);
        assertEquals(2, list.getChildCount());
        assertEquals("Второй баннер",
                ((TextView) list.getChildAt(1).findViewById(R.id.tvAdText)).getText().toString());
        assertNotNull(button(adView, "Закрыть"));
        assertNotNull(button(adView, "AdLab"));

        // The first row opens its site at once. The second shows an overlay whose "Перейти" button
        // opens it, and closing the overlay removes that button.
        list.getChildAt(0).performClick();
        assertEquals("https://example.com/first", nextSite());
        list.getChildAt(1).performClick();
        button(adView, "Перейти").performClick();
        assertEquals("https://example.com/second", nextSite());
        button(adView, "Закрыть").performClick();
        assertNull(button(adView, "Перейти"));
    }

    @Test
    public void tapOpensSiteAtOnceOrThroughOverlay() throws Exception {
        open("526400");
        adView.performClick();
        assertEquals("https://example.com/gaz", nextSite());
        assertNotNull(sticky(AdLabActivity.CLICK_FULLSCREEN_ACTION));

        open("image");
        adView.performClick();
        // No activity is queued, because this tap only raised the overlay.
        assertNull(shadowOf(app).getNextStartedActivity());
        button(adView, "Перейти").performClick();
        assertEquals("https://example.com/image", nextSite());
        button(adView, "Закрыть").performClick();
        assertNull(button(adView, "Перейти"));
        adView.performClick();
        assertNotNull(button(adView, "Перейти"));
    }

    @Test
    public void logoGrowsOnFirstTapAndOpensSiteOnSecond() throws Exception {
        open("fullscreen");
        Button logo = button(adView, "AdLab");
        logo.performClick();
        // The first tap only widens the logo to btn_adlabs_full_w; the second opens the site and
        // sets the width back to btn_adlabs_play_w.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.btn_adlabs_full_w), logo.getLayoutParams().width);
        assertNull(shadowOf(app).getNextStartedActivity());
        logo.performClick();
        assertEquals("http://m.sdk-vendor.example/", nextSite());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.btn_adlabs_play_w), logo.getLayoutParams().width);
    }

    @Test
    public void closeRemovesBannerAndEndsFullscreenActivity() throws Exception {
        AdLabActivity activity = open("526400");
        // Closing a non-fullscreen banner empties the AdView and sends the close broadcast but
        // leaves the activity running; pause and resume then load a banner again.
        button(adView, "").performClick();
        assertEquals(0, adView.getChildCount());
        assertNotNull(sticky(AdLabActivity.CLOSE_FULLSCREEN_ACTION));
        assertFalse(activity.isFinishing());
        controller.pause().resume();
        StandInServer.await(() -> adView.getChildCount() > 0);
        assertEquals(View.VISIBLE, adView.getVisibility());

        activity = open("fullscreen");
        button(adView, "Закрыть").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configurationChangeRestoresCachedBanner() throws Exception {
        open("list");
        // Pausing the view empties it, so the two rows seen after the configuration change are not
        // left over from before.
        adView.pause();
        assertEquals(0, adView.getChildCount());
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(2, ((LinearLayout) adView.findViewById(R.id.llBanners)).getChildCount());
    }

    /** Records the sticky broadcasts that it removes, which the host does not keep track of. */
    public static class RecordingAdLabActivity extends AdLabActivity {
        /**
         * Actions in the order that removeStickyBroadcast was called.
         */
        final List<String> removed = new ArrayList<>();

        @Override
        public void removeStickyBroadcast(Intent intent) {
            removed.add(intent.getAction());
            super.removeStickyBroadcast(intent);
        }
    }

    @Test
    public void backSendsCloseAndDestroyRemovesStickyBroadcasts() throws Exception {
        ActivityController<RecordingAdLabActivity> recording = Robolectric.buildActivity(
                RecordingAdLabActivity.class, new Intent().putExtra(AdLabActivity.AD_ID_EXTRA, "fullscreen")).setup();
        recording.get().onBackPressed();
        assertNotNull(sticky(AdLabActivity.CLOSE_FULLSCREEN_ACTION));
        recording.pause().stop().destroy();
        // The four sticky actions, removed in exactly this order when the activity is destroyed.
        assertEquals(Arrays.asList(AdLabActivity.CLOSE_FULLSCREEN_ACTION, AdLabActivity.REQUEST_FAILED_FULLSCREEN_ACTION,
                AdLabActivity.LOAD_FULLSCREEN_ACTION, AdLabActivity.CLICK_FULLSCREEN_ACTION), recording.get().removed);
    }

    @Test
    public void failedRequestsSendRequestFailed() throws Exception {
        requestFails("unknown");
        assertNotNull(sticky(AdLabActivity.REQUEST_FAILED_FULLSCREEN_ACTION));

        // Three failures in turn: an id the server does not know, a refused connection once the
        // server is stopped, and a reply that is not JSON from a plain server bound to the same
        // port.
        StandInServer.stop();
        HttpServer plainText = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInServer.port), 0);
        try {
            requestFails("526400");
            plainText.createContext("/", exchange -> {
                // 8 is the byte length of "not JSON".
                exchange.sendResponseHeaders(200, 8);
                exchange.getResponseBody().write("not JSON".getBytes());
                exchange.close();
            });
            plainText.start();
            requestFails("526400");
        } finally {
            plainText.stop(0);
            // Restarts on the kept port and sets the server property again, so later tests find
            // the server as before.
            StandInServer.start();
        }
    }

    private void requestFails(String adId) throws Exception {
        // Counts every failure broadcast sent so far, so a repeated failure still shows as a rise
        // in the count even though a sticky one already exists.
        long before = failures();
        start(adId);
        StandInServer.await(() -> failures() > before);
    }

    private long failures() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> AdLabActivity.REQUEST_FAILED_FULLSCREEN_ACTION.equals(intent.getAction())).count();
    }
}
