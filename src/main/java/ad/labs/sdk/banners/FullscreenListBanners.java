/*
 * Builds a black, vertically stacked list of fixed-size banner views for a fullscreen ad. The
 * constructor inflates the list layout once, and setBanners then creates an image or
 * text-and-image view for each banner and appends it to the inner LinearLayout. A tap either opens
 * the banner URL directly or, when the banner asks for click confirmation, adds a translucent
 * overlay with close and go buttons onto the AdView given by setAdView, which must be set before
 * such a tap. The overlay field holds at most one overlay at a time, shared by all banners.
 */
package ad.labs.sdk.banners;

import ad.labs.sdk.AdView;
import ad.labs.sdk.R;
import ad.labs.sdk.api.ResponseParser;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.CommonUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FullscreenListBanners {
	private Context context;
	private int bannerWidth;
	private int bannerHeigth;
	private Resources res;
	private AdView adView;
	private int bannersVerticalPadding;
	/**
	 * The confirmation overlay currently added to adView, or null. Every banner shares it, so a
	 * second tap cannot stack another overlay.
	 */
	private View overlay;
	
	private LinearLayout containerLayout;
	private View bannerLayout;
	
	public FullscreenListBanners(Context context) {
		this.context = context;
		init();
	}
	
	/**
	 * Reads the banner size and spacing in pixels from dimension resources, so they scale with
	 * screen density, and inflates the root view with no parent; the caller places it via getView.
	 */
	private void init() {
		res = context.getResources();
		bannerWidth = res.getDimensionPixelSize(R.dimen.fs_image_banner_w);
		bannerHeigth = res.getDimensionPixelSize(R.dimen.fs_image_banner_h);
		bannersVerticalPadding = res.getDimensionPixelSize(R.dimen.banners_vertical_margin);
		
		LayoutInflater li = LayoutInflater.from(context); 
		bannerLayout = li.inflate(R.layout.layout_fullscreen_list_banners, null);
		bannerLayout.setBackgroundColor(Color.BLACK);
		containerLayout = (LinearLayout) bannerLayout.findViewById(R.id.llBanners);
	}
	
	public View getView() {
		return bannerLayout;
	}
	
	public void setAdView(AdView adView) {
		this.adView = adView;
	}
	
	/**
	 * Appends to whatever the list already holds, so calling it twice shows both sets. Banner
	 * types other than IMAGE_WITH_TEXT and IMAGE get no view.
	 */
	public void setBanners(ArrayList<Banner> banners) {
		for (Banner banner: banners) {
			// The fill-parent size from genParams is replaced at once by the fixed banner size;
			// only its bottom margin is kept.
			LinearLayout.LayoutParams adParams = genParams(android.view.ViewGroup.LayoutParams.FILL_PARENT);
			adParams.width = bannerWidth;
			adParams.height = bannerHeigth;
			
			if (banner.bannerType == ResponseParser.BannerType.IMAGE_WITH_TEXT) {
				TextImageBannerView txtImgView = new TextImageBannerView(context, R.layout.layout_fullscreen_list_text_img_banner);
				txtImgView.setBanner(banner);
				
				View bannerView = txtImgView.getView();
				
				// A clickConfirmation of 0 opens the site on the first tap; any other value asks
				// first through the overlay.
				if (banner.clickConfirmation == 0) {
					bannerView.setOnClickListener(new GotoSiteClickListener(banner.url));
				} else {
					bannerView.setOnClickListener(new OverlayCreateListenerStub(banner.url));
				}
				
				// Applied after setBanner, so the white background and black text here replace any
				// colors the banner itself specified.
				bannerView.setBackgroundColor(Color.WHITE);
				TextView adText = (TextView) bannerView.findViewById(R.id.tvAdText);
				adText.setTextColor(Color.BLACK);
				containerLayout.addView(bannerView, adParams); 
			} else if (banner.bannerType == ResponseParser.BannerType.IMAGE) {
				ImageBanner imgBannView = new ImageBanner(context);
				imgBannView.setBanner(banner);
				View bannerView = imgBannView.getView();
				
				if (banner.clickConfirmation == 0) {
					bannerView.setOnClickListener(new GotoSiteClickListener(banner.url));
				} else {
					bannerView.setOnClickListener(new OverlayCreateListenerStub(banner.url));
				}
				
				bannerView.setBackgroundColor(Color.WHITE);
				containerLayout.addView(bannerView, adParams); 
			}
		}
	}
	
	private LinearLayout.LayoutParams genParams(int size) {
		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(size, size);
		adParams.bottomMargin = bannersVerticalPadding;
		
		return adParams;
	}
	
	class GotoSiteClickListener implements View.OnClickListener {
		private String url;
		
		public GotoSiteClickListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			CommonUtils.openSite(context, url);
		}
	}
	
	class OverlayCreateListenerStub implements View.OnClickListener {
		private String url;
		
		public OverlayCreateListenerStub(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			// Ignores taps while an overlay is shown; removeOverlay clears the field so a later
			// tap can create one again.
			if (overlay == null) {
				adView.addView(overlay = createOverlay(context, url));
			}
		}
	}
	
	private void removeOverlay() {
		if (overlay != null) {
			adView.removeView(overlay);
			overlay = null;
		}
	}
	
	private View createOverlay(final Context context, final String url) {
		LayoutInflater li = LayoutInflater.from(context); 
		View overlay = li.inflate(R.layout.layout_overlay_vertical, null);
		
		Button closeBtn = (Button) overlay.findViewById(R.id.btnClose);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeOverlay();
				v.setOnClickListener(new OverlayCreateListenerStub(url));
			}
		});
		
		Button gotoBtn = (Button) overlay.findViewById(R.id.btnGoto);
		gotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.openSite(context, url);
			}
		});
		
		// Alpha 180 of 255 gives black at about 70% opacity, leaving the banners dimly visible
		// beneath.
		overlay.setBackgroundColor(Color.argb(180, 0, 0, 0));
		return overlay;
	}
	
}
