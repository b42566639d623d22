/*
 * Robolectric tests of the video path. A video banner makes AdLabActivity finish and start
 * AdLabVideoActivity, which is then built from that same intent and driven through ShadowVideoView
 * and a MediaPlayer handed to its prepared listener. The timing checks advance the main looper
 * clock rather than wait.
 */
package ad.labs.sdk;

import static ad.labs.sdk.AdLabActivityTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class AdLabVideoActivityTest {

    @Test
    public void videoBannerHandsOverToVideoActivityThatPlaysIt() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AdLabActivity host = Robolectric.buildActivity(AdLabActivity.class,
                new Intent(app, AdLabActivity.class).putExtra(AdLabActivity.AD_ID_EXTRA, "video")).setup().get();
        // The host finishing is the sign that it has handed the banner over.
        StandInServer.await(host::isFinishing);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdLabVideoActivity.class.getName(), started.getComponent().getClassName());

        AdLabVideoActivity activity = Robolectric.buildActivity(AdLabVideoActivity.class, started).setup().get();
        VideoView video = (VideoView) activity.findViewById(R.id.vvBanner);
        ShadowVideoView player = shadowOf(video);
        assertTrue(player.getVideoURIString().endsWith("/files/video.mp4"));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        player.setDuration(10000);
        MediaPlayer mediaPlayer = new MediaPlayer();
        // The activity keeps this player from onPrepared, and the volume checks below read it.
        player.getOnPreparedListener().onPrepared(mediaPlayer);

        Button skip = (Button) activity.findViewById(R.id.btnSkip);
        // The skip countdown starts at 3 and shows 2 after 2.5 s. At that point the time reads
        // 00:02 of 00:10 and the bar reads 20, which is 2 s of 10 s as a percentage.
        assertEquals("Пропустить 3", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("Пропустить 2", skip.getText().toString());
        assertEquals("00:02/00:10", ((TextView) activity.findViewById(R.id.tvVideoDuration)).getText().toString());
        assertEquals(20, ((ProgressBar) activity.findViewById(R.id.sbVideoProgress)).getProgress());

        Button playPause = (Button) activity.findViewById(R.id.btnPlayPause);
        playPause.performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        // Five seconds pass while paused and the countdown stays at 2, so it only runs during
        // playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Пропустить 2", skip.getText().toString());
        playPause.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        Button sound = (Button) activity.findViewById(R.id.btnSound);
        sound.performClick();
        // Muting sets volume 0 on the prepared player, and a second tap restores 1.
        assertEquals(0f, ((ShadowMediaPlayer) shadowOf(mediaPlayer)).getLeftVolume(), 0);
        sound.performClick();
        assertEquals(1f, ((ShadowMediaPlayer) shadowOf(mediaPlayer)).getLeftVolume(), 0);

        Button logo = button(video.getRootView(), "AdLab");
        logo.performClick();
        // The site opens only after the second of two taps.
        logo.performClick();
        assertEquals("http://m.ad-network.example/", shadowOf(app).getNextStartedActivity().getDataString());

        player.getOnCompletionListener().onCompletion(mediaPlayer);
        // Completion brings up a "Перейти" button that opens the banner's site.
        button(video.getRootView(), "Перейти").performClick();
        assertEquals("https://example.com/video", shadowOf(app).getNextStartedActivity().getDataString());

        // 3.5 more seconds bring the played time to 6 s, past the 3-s countdown; the skip text
        // clears, but the activity stays until skip is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("", skip.getText().toString());
        assertFalse(activity.isFinishing());
        skip.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedResponseWithoutBannersStillShowsLogo() {
        // Built with no intent, the activity still shows the logo button.
        AdLabVideoActivity activity = Robolectric.buildActivity(AdLabVideoActivity.class).setup().get();
        assertNotNull(button(activity.getWindow().getDecorView(), "AdLab"));
    }
}
