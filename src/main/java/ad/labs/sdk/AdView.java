/*
 * Hosts ad banners inside a FrameLayout: loadAd posts a request through a Handler, and the
 * loader's callback builds either a fullscreen list (several banners) or one banner view, then
 * stacks a logo button and usually a close button on top. Small image banners reschedule the
 * request after the show delay, so they refresh in a loop until pause, a close click or a
 * confirmation overlay removes the pending callback. Clicks either open the banner URL at once or
 * first show a confirmation overlay, chosen by the banner's clickConfirmation value. A close hides
 * the view and, for fullscreen types, finishes the hosting activity.
 */
package ad.labs.sdk;

import ad.labs.sdk.api.AdLabAsyncHttpClient;
import ad.labs.sdk.api.AdLabAsyncHttpClient.LoadBannerListener;
import ad.labs.sdk.api.AdLabAsyncHttpClient.ResponseResult;
import ad.labs.sdk.api.ResponseParser;
import ad.labs.sdk.api.ResponseParser.BannerType;
import ad.labs.sdk.banners.FullscreenListBanners;
import ad.labs.sdk.banners.ImageBanner;
import ad.labs.sdk.banners.TextImageBannerView;
import ad.labs.sdk.models.AdTarget;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.BannerSizeUtils;
import ad.labs.sdk.utils.CommonUtils;
import ad.labs.sdk.utils.PreferenceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class AdView extends FrameLayout {

	/**
	 * Refresh pause in milliseconds, the unit Handler.postDelayed uses; 10000 means a small banner
	 * is re-requested ten seconds after it appears.
	 */
	private static final long DEFAULT_REQUEST_DELAY = 10000;

	/**
	 * Current refresh delay: init sets the default, setAdShowDelay replaces it, and runDelayed
	 * reads it at each reschedule.
	 */
	private long delay;

	/**
	 * Pixel sizes of the close, logo and play buttons, read once from dimension resources in init;
	 * small or big pairs are picked by banner type when buttons are laid out.
	 */
	private int btnCloseFullScreenWidth;
	private int btnCloseFullScreenHeight;
	private int btnCloseSmallWidth;
	private int btnCloseSmallHeight;
	private int btnAdLabPlaySmallWidth;
	private int btnAdLabPlaySmallHeigth;
	private int btnAdLabPlayBigWidth;
	private int btnAdLabPlayBigHeigth;
	private int btnAdLabSmallWidth;
	private int btnAdLabSmallHeigth;
	private int btnAdLabBigWidth;
	private int btnAdLabBigHeigth;
	
	/**
	 * Captured in init; config.orientation chooses portrait or landscape sizing, and portrait
	 * image banners take metrics.widthPixels as their width.
	 */
	private DisplayMetrics metrics;
	private Configuration config;
	/**
	 * Created in init on the constructing thread, so every posted request runs on that thread's
	 * looper.
	 */
	private Handler handler;
	private LayoutInflater inflater;

	private Resources res;

	/**
	 * Confirmation overlay last added by AddOverlayClickStub; removeOverlay takes it out again.
	 */
	private View overlay;

	/**
	 * Protected so MediationAdView can set it together with its load call.
	 */
	protected OnAdRequestListener adListener;
	private AdTarget adTarget;
	
	/**
	 * Handles the loader's result: more than one banner becomes a fullscreen list, exactly one
	 * becomes a single banner, and an empty OK list changes nothing and reports nothing. Any
	 * result other than OK only calls onAdRequestFailed.
	 */
	private LoadBannerListener loadBannerListener = new LoadBannerListener() {

		@Override
		public void onLoadComplete(ArrayList<Banner> banners, ResponseResult result) {
			if (result == ResponseResult.OK) {
				if (banners.size() > 1) {
					createListBanners(banners);
				} else if(banners.size() == 1){
					createOneBanner(banners);
				}
				if (!banners.isEmpty() && adListener != null) {
					adListener.onAdLoaded();
				}
			} else if (adListener != null) {
				adListener.onAdRequestFailed();
			}
		}
		
	};

	/**
	 * Set by MediationAdView; when true a single small banner does not schedule its own refresh.
	 */
	protected boolean isMediation;

	/**
	 * Id sent with each request; loadAd stores it and MediationAdView can preset it.
	 */
	protected String appId;
	
	/**
	 * Both constructors end in init, which must run before any load because it creates the handler
	 * and reads the button sizes.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdView(Context context) {
		this(context, null);
	}

	/**
	 * Загружает рекламу с ресурсов телефона
	 * Метод отображает рекламу, если таковая найдется
	 * на телефоне
	 */
	public void restoreAdFromCache() {
		// Parses the stored response the same way as a live result, but starts no request and
		// notifies no listener; an empty banner list leaves the view as it is.
		String response = PreferenceUtils.getResponse(getContext());
		ResponseParser parser = new ResponseParser(response);
		ArrayList<Banner> banners = parser.getBanners();
		if (banners.size() > 1) {
			createListBanners(banners);
		} else if (banners.size() == 1) {
			createOneBanner(banners);
		}
	}

	/**
	 * Останавливает загрузку рекламы
	 */
	public void pause() {
		// cancel also removes every child view, so pausing clears the shown banner as well as the
		// pending request.
		cancel();
	}

	/**
	 * Takes effect at the next reschedule; a callback already posted keeps its old delay.
	 */
	public void setAdShowDelay(long delay) {
		this.delay = delay;
	}

	public void setOnAdRequestListener(OnAdRequestListener listener) {
		this.adListener = listener;
	}

	public void loadAd(String appId) {
		this.appId = appId;
		// A fresh target is built for every load from the context and id.
		adTarget = new AdTarget(getContext(), appId);
		// A closed banner hid the view; a new load shows it again.
		setVisibility(View.VISIBLE);
		// Posts the request at once rather than after the delay.
		run();
	}

	protected void init() {
		delay = DEFAULT_REQUEST_DELAY;
		
		res = getResources();

		btnCloseFullScreenWidth = res.getDimensionPixelSize(R.dimen.btn_close_w);
		btnCloseFullScreenHeight = res.getDimensionPixelSize(R.dimen.btn_close_h);
		btnCloseSmallWidth = res.getDimensionPixelSize(R.dimen.btn_small_close_w);
		btnCloseSmallHeight = res.getDimensionPixelSize(R.dimen.btn_small_close_h);
		btnAdLabPlaySmallWidth = res.getDimensionPixelSize(R.dimen.btn_small_adlabs_play_w);
		btnAdLabPlaySmallHeigth = res.getDimensionPixelSize(R.dimen.btn_small_adlabs_play_h);
		btnAdLabPlayBigWidth = res.getDimensionPixelSize(R.dimen.btn_adlabs_play_w);
		btnAdLabPlayBigHeigth = res.getDimensionPixelSize(R.dimen.btn_adlabs_play_h);
		btnAdLabSmallWidth = res.getDimensionPixelSize(R.dimen.btn_small_adlabs_full_w);
		btnAdLabSmallHeigth = res.getDimensionPixelSize(R.dimen.btn_small_adlabs_full_h);
		btnAdLabBigWidth = res.getDimensionPixelSize(R.dimen.btn_adlabs_full_w);
		btnAdLabBigHeigth = res.getDimensionPixelSize(R.dimen.btn_adlabs_full_h);
		
		metrics = res.getDisplayMetrics();
		config = res.getConfiguration();
		handler = new Handler();

		inflater = LayoutInflater.from(getContext());
	}

	private void run() {
		// Removing before posting keeps at most one request from this view pending, so repeated
		// loads don't queue duplicates.
		handler.removeCallbacks(callback);
		handler.post(callback);
	}

	private void runDelayed() {
		handler.removeCallbacks(callback);
		handler.postDelayed(callback, delay);
	}

	/**
	 * Shared request task; it reads appId and adTarget when it runs, so a later loadAd changes
	 * what an already pending callback asks for.
	 */
	private Runnable callback = new Runnable() {

		@Override
		public void run() {
			AdLabAsyncHttpClient.getBanner(getContext(), appId, adTarget, loadBannerListener);
		}
	};

	/**
	 * Direct click handler: notifies the listener, then opens the banner URL.
	 */
	private class OverlayClickStub implements OnClickListener{

		protected String url;
		
		public OverlayClickStub(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			if (adListener != null) {
				adListener.onAdClick();
			}
			CommonUtils.openSite(getContext(), url);	
		}
		
	}
	
	/**
	 * Click handler for banners needing confirmation: it shows an overlay with go and close
	 * buttons instead of opening the URL.
	 */
	private class AddOverlayClickStub extends OverlayClickStub {

		private BannerType bannerType;

		public AddOverlayClickStub(String url, BannerType bannerType) {
			super(url);
			this.bannerType = bannerType;
		}

		@Override
		public void onClick(View v) {
			// Small banners stop refreshing while the overlay is shown; the overlay's close button
			// restarts the request.
			if (!isFullScreenBanner(bannerType)) {
				handler.removeCallbacks(callback);
			}
			if(bannerType == BannerType.IMAGE || bannerType == BannerType.IMAGE_WITH_TEXT){
				int w = BannerSizeUtils.getBannerWidth(getContext());
				int h = BannerSizeUtils.getBannerHeight(getContext());
				// In portrait the overlay spans the full width; in landscape it takes the banner
				// width from BannerSizeUtils, matching the banner itself.
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					w = FrameLayout.LayoutParams.FILL_PARENT;
				}
				LayoutParams params = new LayoutParams(w, h);
				params.gravity = Gravity.BOTTOM | Gravity.LEFT;
				overlay = createOverlay(getContext(), url, bannerType);
				addView(overlay, params);
			} else {
				overlay = createOverlay(getContext(), url, bannerType);
				addView(overlay);	
			}
			// Clearing the listener keeps a second click from stacking another overlay; the
			// overlay's close button puts a new AddOverlayClickStub back.
			setOnClickListener(null);
			if (adListener != null) {
				adListener.onAdClick();
			}
		}
		
	}

	/**
	 * Adds a close button at the top right: the small icon variant for image banners, the
	 * fullscreen size for fullscreen image and list; any other type, such as fullscreen video,
	 * gets none.
	 */
	private void addCloseButton(BannerType bannerType) {
		LayoutParams params = null;
		Button btnClose = (Button) inflater.inflate(R.layout.layout_btn_close, null);
		btnClose.setOnClickListener(new BtnCloseListener(bannerType));
		if (bannerType == BannerType.IMAGE_WITH_TEXT || bannerType == BannerType.IMAGE) {
			btnClose.setBackgroundResource(R.drawable.btn_close);
			btnClose.setText("");
			params = new LayoutParams(btnCloseSmallWidth, btnCloseSmallHeight, Gravity.RIGHT | Gravity.TOP);
		} else if (bannerType == BannerType.FULLSCREEN_IMAGE || bannerType == BannerType.FULLSCREEN_LIST){
			params = new LayoutParams(btnCloseFullScreenWidth, btnCloseFullScreenHeight, Gravity.RIGHT | Gravity.TOP);
		}
		if (params != null) {
			addView(btnClose, params);
		}
	}

	/**
	 * Adds the logo button in play size: top right for video, bottom left for fullscreen image and
	 * list, bottom right otherwise. Its click handlers swap it between logo and play states.
	 */
	private void addAdLabsButton(BannerType bannerType) {
		LayoutParams params;
		if (bannerType == BannerType.FULLSCREEN_VIDEO) {
			params = new LayoutParams(btnAdLabPlayBigWidth, btnAdLabPlayBigHeigth, Gravity.RIGHT | Gravity.TOP);
		} else if(bannerType == BannerType.FULLSCREEN_IMAGE || bannerType == BannerType.FULLSCREEN_LIST){
			params = new LayoutParams(btnAdLabPlayBigWidth, btnAdLabPlayBigHeigth, Gravity.LEFT | Gravity.BOTTOM);
		} else {
			params = new LayoutParams(btnAdLabPlaySmallWidth, btnAdLabPlaySmallHeigth, Gravity.RIGHT | Gravity.BOTTOM);
		}
		Button btnAdLabLogo = (Button) inflater.inflate(R.layout.layout_btn_adlab_logo, null);
		btnAdLabLogo.setOnClickListener(new FirstAdLabClickListener(bannerType));
		if (params != null) {
			addView(btnAdLabLogo, params);
		}
	}
	
	private void removeOverlay() {
		if (overlay != null) {
			removeView(overlay);	
		}
	}

	/**
	 * Square params; SecondAdLabClickListener starts from these and then overrides the size for
	 * most types.
	 */
	private LayoutParams generateLayoutParams(int size) {
		return new LayoutParams(size, size);
	}

	/**
	 * Picks the overlay layout by banner type and wires its buttons; each layout used must contain
	 * btnClose and btnGoto, since their lookups are used without a null check.
	 */
	private View createOverlay(final Context context, final String url, final BannerType bannerType) {
		View overlayView = null;
		if (bannerType == BannerType.FULLSCREEN_VIDEO) {
			overlayView = inflater.inflate(R.layout.layout_overlay, null);	
		} else if (bannerType == BannerType.IMAGE || bannerType == BannerType.IMAGE_WITH_TEXT) {
			overlayView = inflater.inflate(R.layout.layout_small_overlay, null);	
		} else {
			overlayView = inflater.inflate(R.layout.layout_overlay_vertical, null);	
		}
		
		Button btnClose = (Button) overlayView.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the overlay re-requests at once for small banners, removes the overlay
				// and restores the confirmation click handler.
				if (!isFullScreenBanner(bannerType)) {
					run();
				}
				removeOverlay();
				setOnClickListener(new AddOverlayClickStub(url, bannerType));
			}
		});
		
		Button btnGoto = (Button) overlayView.findViewById(R.id.btnGoto);
		btnGoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the URL with an ACTION_VIEW intent directly, without calling the
				// listener's onAdClick.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getContext().startActivity(browserIntent);
			}
		});
		
		return overlayView;
	}

	private FrameLayout.LayoutParams genFullScreenLayoutParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		return params;
	}

	/**
	 * Image banners get a fixed height from BannerSizeUtils and, in portrait, the full display
	 * width; other types fill the parent.
	 */
	private FrameLayout.LayoutParams generateLayoutParams(Banner banner) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		if (banner.bannerType == BannerType.IMAGE_WITH_TEXT || banner.bannerType == BannerType.IMAGE) {
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				params.width = metrics.widthPixels;
			} else {
				params.width = BannerSizeUtils.getBannerWidth(getContext());
			}
			params.height = BannerSizeUtils.getBannerHeight(getContext());
		}
		return params;
	}

	/**
	 * Clears every child and the pending request; visibility and the view's click listener are
	 * left as they are.
	 */
	private void cancel() {
		cancelFullScreen();
		handler.removeCallbacks(callback);
	}

	private void cancelFullScreen() {
		removeAllViews();
	}

	/**
	 * Replaces all children with a list view but, unlike createOneBanner, keeps any pending
	 * request and never schedules a refresh.
	 */
	private void createListBanners(ArrayList<Banner> banners) {
		cancelFullScreen();
		FullscreenListBanners bannerView = new FullscreenListBanners(getContext());
		bannerView.setAdView(this);
		bannerView.setBanners(banners);
		addView(bannerView.getView(), genFullScreenLayoutParams());
		addAdLabsButton(BannerType.FULLSCREEN_LIST);
		addCloseButton(BannerType.FULLSCREEN_LIST);
	}

	/**
	 * Builds from banners.get(0), so the caller must pass a non-empty list.
	 */
	private void createOneBanner(ArrayList<Banner> banners) {
		cancel();
		boolean isFinished = false;
		Banner banner = banners.get(0);
		if (banner.bannerType == BannerType.IMAGE_WITH_TEXT) {
			TextImageBannerView bannerView = new TextImageBannerView(getContext());
			bannerView.setBanner(banner);
			addView(bannerView.getView(), generateLayoutParams(banner));
		} else if (banner.bannerType == BannerType.IMAGE) {
			ImageBanner bannerView = new ImageBanner(getContext());
			bannerView.setBanner(banner);
			addView(bannerView.getView(), generateLayoutParams(banner));
		} 
		else if(banner.bannerType == BannerType.FULLSCREEN_VIDEO){
			// Video is shown in its own activity and the current one is finished, so the context
			// must be an Activity; isFinished then skips buttons, listeners and refresh.
			Intent intent = new Intent(getContext(), AdLabVideoActivity.class);
			getContext().startActivity(intent);
			((Activity) getContext()).finish();
			isFinished = true;
		} else if (banner.bannerType == BannerType.FULLSCREEN_IMAGE){
			ImageBanner bannerView = new ImageBanner(getContext());
			bannerView.setBanner(banner);
			addView(bannerView.getView());
		}
		
		if(!isFinished){
			addAdLabsButton(banner.bannerType);
			// clickConfirmation 1 shows the overlay first, 0 opens the URL at once; any other
			// value leaves the previous click listener on the view.
			if (banner.clickConfirmation == 1 && banner.bannerType != BannerType.FULLSCREEN_VIDEO) {
				setOnClickListener(new AddOverlayClickStub(banner.url, banner.bannerType));
			} else if (banner.clickConfirmation == 0 && banner.bannerType != BannerType.FULLSCREEN_VIDEO) {
				setOnClickListener(new OverlayClickStub(banner.url));
			}

			// Zero counts as no color, so a banner color of 0 leaves the current background.
			if (banner.backgroundColor != 0) {
				setBackgroundColor(banner.backgroundColor);
			}

			if (banner.bannerType != BannerType.FULLSCREEN_VIDEO) {
				addCloseButton(banner.bannerType);	
			}
		
			// Only small banners outside mediation refresh; with the default delay a new request
			// goes out 10000 ms after this banner appears.
			if (!isFullScreenBanner(banner.bannerType) && !isMediation) {
				runDelayed();
			}
		}
	}
	
	private boolean isFullScreenBanner(BannerType bannerType) {
		return bannerType == BannerType.FULLSCREEN_IMAGE || bannerType == BannerType.FULLSCREEN_VIDEO || bannerType == BannerType.FULLSCREEN_LIST;
	}

	/**
	 * First logo click: enlarges the button to full logo size at the same corner, adding a top
	 * margin for lists, and hands the next click to SecondAdLabClickListener.
	 */
	private class FirstAdLabClickListener implements OnClickListener {
		private BannerType bannerType;

		public FirstAdLabClickListener(BannerType bannerType) {
			this.bannerType = bannerType;
		}

		@Override
		public void onClick(View v) {
			LayoutParams params = null;
			if (bannerType == BannerType.FULLSCREEN_VIDEO) {
				params = new LayoutParams(btnAdLabBigWidth, btnAdLabBigHeigth, Gravity.RIGHT | Gravity.TOP);
			} else if (bannerType == BannerType.FULLSCREEN_IMAGE){
				params = new LayoutParams(btnAdLabBigWidth, btnAdLabBigHeigth, Gravity.LEFT | Gravity.BOTTOM);
			} else if (bannerType == BannerType.FULLSCREEN_LIST) {
				params = new LayoutParams(btnAdLabBigWidth, btnAdLabBigHeigth, Gravity.LEFT | Gravity.BOTTOM);
				params.topMargin = res.getDimensionPixelSize(R.dimen.btn_adlabs_marhin_top);
			} else {
				params = new LayoutParams(btnAdLabSmallWidth, btnAdLabSmallHeigth, Gravity.RIGHT | Gravity.BOTTOM);
			}
			if (params != null) {
				v.setLayoutParams(params);
			}
			v.setBackgroundResource(R.drawable.logo_1136x640);
			v.setOnClickListener(new SecondAdLabClickListener(bannerType));
		}
	}

	/**
	 * Each callback is skipped when no listener is set.
	 */
	public interface OnAdRequestListener {
		void onAdClick();

		void onAdClose();

		void onAdLoaded();

		void onAdRequestFailed();
	}

	/**
	 * Second logo click opens a fixed site, shrinks the button back to play size and re-arms the
	 * first listener, so clicks alternate between the two states.
	 */
	private class SecondAdLabClickListener implements OnClickListener {
		private BannerType bannerType;

		public SecondAdLabClickListener(BannerType bannerType) {
			this.bannerType = bannerType;
		}

		@Override
		public void onClick(View v) {
			CommonUtils.openSite(getContext(), "http://m.sdk-vendor.example/");
			
			// For video the square small-height size stays; every other branch replaces width and
			// height.
			LayoutParams p = generateLayoutParams(btnAdLabPlaySmallHeigth);
			if (bannerType == BannerType.FULLSCREEN_VIDEO) {
				p.gravity = Gravity.RIGHT | Gravity.TOP;
			} else if (bannerType == BannerType.FULLSCREEN_IMAGE){
				p.gravity = Gravity.LEFT | Gravity.BOTTOM;
				p.width = btnAdLabPlayBigWidth;
				p.height = btnAdLabPlayBigHeigth;
			} else if (bannerType == BannerType.FULLSCREEN_LIST) {
				p.gravity = Gravity.LEFT | Gravity.BOTTOM;
				p.width = btnAdLabPlayBigWidth;
				p.height = btnAdLabPlayBigHeigth;
				p.topMargin = res.getDimensionPixelSize(R.dimen.btn_adlabs_marhin_top);
			} else {
				p.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				p.width = btnAdLabPlaySmallWidth;
				p.height = btnAdLabPlaySmallHeigth;
			}
			v.setLayoutParams(p);
			v.setBackgroundResource(R.drawable.btn_adlab_play);
			v.setOnClickListener(new FirstAdLabClickListener(bannerType));
		}

	}

	/**
	 * Hides the whole view, drops children and the pending request, then notifies onAdClose; for
	 * fullscreen types it also finishes the hosting activity, which requires an Activity context.
	 */
	private class BtnCloseListener implements OnClickListener {
		private BannerType bannerType;

		public BtnCloseListener(BannerType bannerType) {
			this.bannerType = bannerType;
		}

		@Override
		public void onClick(View v) {
			setVisibility(View.GONE);
			cancel();
			if (adListener != null) {
				adListener.onAdClose();
			}
			if (isFullScreenBanner(bannerType)) {
				((Activity) getContext()).finish();
			}
		}
	}

}
