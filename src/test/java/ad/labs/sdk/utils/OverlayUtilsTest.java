/*
 * Checks, under Robolectric, that an overlay built for a URL and added to an AdView starts an
 * activity whose data is that URL when its go-to button is clicked, and takes itself off the
 * AdView when its close button is clicked.
 */
package ad.labs.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ad.labs.sdk.AdView;
import ad.labs.sdk.R;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayUtilsTest {

    @Test
    public void overlayGoToOpensUrlAndCloseTakesItOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView adView = new AdView(activity);
        View overlay = new OverlayUtils(activity, adView).createOverlay("https://example.com/overlay");
        // The overlay must be a child of the AdView for the close click to have something to
        // remove; the final check expects no children left.
        adView.addView(overlay);

        overlay.findViewById(R.id.btnGoto).performClick();
        assertEquals("https://example.com/overlay", shadowOf(activity).getNextStartedActivity().getDataString());
        overlay.findViewById(R.id.btnClose).performClick();
        assertEquals(0, adView.getChildCount());
    }
}
