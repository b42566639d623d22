/*
 * Robolectric tests of AdLabMediationAdapter. Each request passes a MediationAdView with an AdLab
 * id, and the listener appends either the loaded view or "failed" to reports, so the order and
 * count of reports can be checked.
 */
package ad.labs.sdk.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import ad.labs.sdk.MediationAdView;
import ad.labs.sdk.StandInServer;

import android.app.Activity;
import android.view.View;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLabMediationAdapterTest {

    /**
     * Shared by the listener and the checks; JUnit makes a new instance for each test, which keeps
     * reports from leaking across tests.
     */
    private final List<Object> reports = new ArrayList<>();
    private final CustomEventBannerListener listener = new CustomEventBannerListener() {
        @Override
        public void onReceivedAd(View view) {
            reports.add(view);
        }

        @Override
        public void onFailedToReceiveAd() {
            reports.add("failed");
        }
    };
    private Activity activity;
    private AdLabMediationAdapter adapter = new AdLabMediationAdapter();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MediationAdView request(String adLabId) throws Exception {
        MediationAdView view = new MediationAdView(activity);
        view.setAdLabId(adLabId);
        // The view goes in as the last argument, and await then idles the main looper until any
        // report arrives.
        adapter.requestBannerAd(listener, activity, "AdLab", null, null, null, view);
        StandInServer.await(() -> !reports.isEmpty());
        return view;
    }

    @Test
    public void loadsTheViewAndReportsItOnceLoadedThenDestroyPausesIt() throws Exception {
        MediationAdView view = request("526400");
        assertSame(view, reports.get(0));
        // The view has three children once loaded; destroy pauses it, which removes them all.
        assertEquals(3, view.getChildCount());
        adapter.destroy();
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void failedLoadOrMissingViewReportsFailure() throws Exception {
        request("unknown");
        assertEquals("failed", reports.remove(0));

        // With no await, both failures must be reported during the call itself, one for a null
        // last argument and one for an argument that is not a view.
        adapter.requestBannerAd(listener, activity, "AdLab", null, null, null, null);
        adapter.requestBannerAd(listener, activity, "AdLab", null, null, null, "not a view");
        assertEquals(List.of("failed", "failed"), reports);
    }
}
