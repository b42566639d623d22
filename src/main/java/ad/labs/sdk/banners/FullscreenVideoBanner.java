/*
 * Plays a banner's video full screen with play/pause, mute, a progress bar with elapsed and total
 * time, and a skip button that unlocks after a countdown. setBanner starts playback. Once the
 * player is prepared, two self-reposting one-second runnables begin: one advances the progress bar
 * and time text, and the other counts the skip delay down while the video plays. When the video
 * ends, an overlay with close and go buttons is added to the view given by setAdView, which must
 * be set by then. Skip and the overlay's close button both cast the context to Activity and finish
 * it.
 */
package ad.labs.sdk.banners;

import ad.labs.sdk.R;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.CommonUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FullscreenVideoBanner {
	private DisplayMetrics displayMetrics;
	private View bannerView;
	private VideoView vvVideo;
	private Button btnPlayPause;
	private Button btnSkip;
	private Button btnSoundOnOff;
	private ProgressBar sbVideoProgress;
	private TextView tvVideoDuration;
	private boolean isSoundOn = true;
	
	private int duration;
	/**
	 * Counts one for each one-second run that finds the video playing. It drives both the progress
	 * bar and the elapsed time, so it approximates playback rather than reading the player
	 * position.
	 */
	private int tick;
	
	private String skipText;
	
	/**
	 * Position in milliseconds, saved on pause and sought back to on resume.
	 */
	private int playingLen;
	
	private View overlay;
	private ViewGroup adView;
	private Context context;
	private String url;
	
	/**
	 * Seconds left before skipping is allowed; stays 0 when the banner sets no delay.
	 */
	private int delay;
	
	private MediaPlayer mp;
	
	private MediaPlayer.OnCompletionListener completeVideoListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			overlay = createOverlay(context, url);
			adView.addView(overlay);
			// Stops the progress runnable, so the bar and time keep their last values under the
			// overlay.
			sbVideoProgress.removeCallbacks(everySecondCallback);
		}
	};
	
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The duration is read here, after preparation, and the timers start here rather than
			// in setBanner.
			duration = vvVideo.getDuration();
			sbVideoProgress.postDelayed(everySecondCallback, 1000);
			btnSkip.postDelayed(everySecondReverseCallback, 1000);
			
            // The player is kept so mute can change its volume; a mute tapped before this point
            // is applied here.
            FullscreenVideoBanner.this.mp = mp;
            if (!isSoundOn) {
                mp.setVolume(0, 0);
            }
		}
	};
	
	private View.OnClickListener btnSkipListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			sbVideoProgress.removeCallbacks(everySecondCallback);
			((Activity)context).finish();
		}
	};
	
	private View.OnClickListener btnPlayPauseListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (vvVideo.isPlaying()) {
				v.setBackgroundResource(R.drawable.icon_play);
				vvVideo.pause();
				playingLen = vvVideo.getCurrentPosition();
			} else {
				v.setBackgroundResource(R.drawable.icon_pause);
				vvVideo.seekTo(playingLen);
				vvVideo.start();
			}
		}
	};
	
	private View.OnClickListener btnSoundOnOffListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (isSoundOn) {
				isSoundOn = false;
				if (mp != null) {
					mp.setVolume(0, 0);
				}
				v.setBackgroundResource(R.drawable.icon_sound_off);
			} else {
				isSoundOn = true;
				if (mp != null) {
					mp.setVolume(1, 1);
				}
				v.setBackgroundResource(R.drawable.icon_sound_on);
			}
		}
	};
	
	private Runnable everySecondCallback = new Runnable() {
		
		@Override
		public void run() {
			// Reposts itself every second even while paused but only counts while playing, so
			// pausing freezes tick.
			if (vvVideo.isPlaying()) {
				tick++;
				sbVideoProgress.setProgress(getProgress());
				tvVideoDuration.setText(getVideoTime());
			}
			sbVideoProgress.postDelayed(everySecondCallback, 1000);
		}
	};
	
	private Runnable everySecondReverseCallback = new Runnable() {
		
		@Override
		public void run() {
			// With delay 3, successive playing seconds show the skip text with 3, then 2, then 1,
			// and delay reaches 0; the next run attaches the listener. Until then btnSkip has no
			// click listener, so taps do nothing. With a delay of 0, the first run after
			// preparation enables skipping at once.
			if (delay != 0) {
				if (vvVideo.isPlaying()) {
					btnSkip.setText(skipText + " " + delay);
					delay--;
				}
				btnSkip.postDelayed(everySecondReverseCallback, 1000);
			} else {
				btnSkip.setOnClickListener(btnSkipListener);
				btnSkip.setText("");
				btnSkip.setBackgroundResource(R.drawable.btn_skip_active);
				btnSkip.removeCallbacks(everySecondReverseCallback);
			}
		}
	};
	
	public FullscreenVideoBanner(Context context) {
		this.context = context;
		skipText = context.getString(R.string.skip);
		displayMetrics = context.getResources().getDisplayMetrics();
		init();
	}

	private void init() {
		LayoutInflater li = LayoutInflater.from(context);
		bannerView = li.inflate(R.layout.layout_video_banner, null);
		
		btnPlayPause = (Button) bannerView.findViewById(R.id.btnPlayPause);
		btnPlayPause.setOnClickListener(btnPlayPauseListener);
		
		btnSoundOnOff = (Button) bannerView.findViewById(R.id.btnSound);
		btnSoundOnOff.setOnClickListener(btnSoundOnOffListener);
		
		sbVideoProgress = (ProgressBar) bannerView.findViewById(R.id.sbVideoProgress);
		sbVideoProgress.setMax(100);
		
		tvVideoDuration = (TextView) bannerView.findViewById(R.id.tvVideoDuration);
		btnSkip = (Button) bannerView.findViewById(R.id.btnSkip);
	}

	public View getView() {
		return bannerView;
	}
	
	public void setBanner(Banner banner) {
		if (!TextUtils.isEmpty(banner.videoUrl)) {
			// Sizes the VideoView to the full display in pixels.
			FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels);
			vvVideo = (VideoView) getView().findViewById(R.id.vvBanner);
			vvVideo.setLayoutParams(flParams);
			vvVideo.setVideoURI(Uri.parse(banner.videoUrl));
			vvVideo.setOnCompletionListener(completeVideoListener);
			vvVideo.setOnPreparedListener(preparedListener);
			vvVideo.setKeepScreenOn(true);
			vvVideo.start();
			// Runs before preparation, while tick and duration are still 0, so it shows
			// 00:00/00:00.
			tvVideoDuration.setText(getVideoTime());
			url = banner.url;
			
			// Only this branch changes the button's visibility; with no delay it keeps whatever
			// the layout gives it.
			if(banner.delay != 0) {
				delay = banner.delay;
				btnSkip.setVisibility(View.VISIBLE);
				btnSkip.setText(skipText + " " + delay);
			}
		}
	}
	
	private void removeOverlay() {
		if (overlay != null) {
			adView.removeView(overlay);
		}
	}

	public void setAdView(ViewGroup adView) {
		this.adView = adView;
	}
	
	private View createOverlay(final Context context, final String url) {
		LayoutInflater li = LayoutInflater.from(context); 
		View overlay = li.inflate(R.layout.layout_overlay, null);
		
		Button closeBtn = (Button) overlay.findViewById(R.id.btnClose);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeOverlay();
				((Activity)context).finish();
			}
		});
		
		Button gotoBtn = (Button) overlay.findViewById(R.id.btnGoto);
		gotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.openSite(context, url);
			}
		});
		
		overlay.setBackgroundColor(Color.argb(180, 0, 0, 0));
		return overlay;
	}
	
	private int getProgress() {
		// Percent played. The factor 1000 turns tick seconds into milliseconds and 100 scales to
		// percent, matching setMax(100). For example, tick 15 and duration 60000 give
		// 15*100*1000/60000 = 25.
		return (tick * 100 * 1000) / duration;
	}
	
	/**
	 * Formats a millisecond count as minutes and seconds through Date; for example, 75000 gives
	 * 01:15.
	 */
	private String getTimeFromDuration(int duration) {
		String pattern = "mm:ss";
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		// a duration is not a point in time, so no zone offset may shift it
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(new Date(duration));
	}
	
	private String getVideoTime() {
		String timePattern = "%s/%s";
		// Yields elapsed/total; for example, tick 15 and duration 60000 give 00:15/01:00.
		return String.format(timePattern, getTimeFromDuration(tick*1000), getTimeFromDuration(duration));
	}
}
