/*
 * Inflates a text-and-image banner from a default layout or one passed to the constructor, then
 * fills its text, colors and image from a Banner. Any layout given must contain the ivAdImage and
 * tvAdText views.
 */
package ad.labs.sdk.banners;

import ad.labs.sdk.R;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.ImageLoaderUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class TextImageBannerView {
	private Context context;
	private View bannerView;
	private ImageView ivAdImage;
	private TextView tvAdText;
	private int layoutRes = R.layout.layout_text_image_banner;
	
	public TextImageBannerView(Context ctx) {
		this.context = ctx;
		init();
	}
	
	public TextImageBannerView(Context ctx, int layoutRes) {
		this.context = ctx;
		this.layoutRes = layoutRes;
		init();
	}
	
	private void init() {
		LayoutInflater li = LayoutInflater.from(context); 
		bannerView = li.inflate(layoutRes, null);
		
		ivAdImage = (ImageView) bannerView.findViewById(R.id.ivAdImage);
		tvAdText = (TextView) bannerView.findViewById(R.id.tvAdText);
		
	}
	
	public View getView() {
		return bannerView;
	}
	
	public void setBanner(Banner banner) {
		tvAdText.setText(banner.article);
		// -1 marks an unset color. Opaque white is also -1 as an int, so a white font color falls
		// into the else branch and still comes out white.
		if (banner.fontColor != -1) {
			tvAdText.setTextColor(banner.fontColor);
		} else {
			tvAdText.setTextColor(Color.WHITE);
		}
		
		// With no background color, the layout's own background stays.
		if (banner.backgroundColor != -1) {
			bannerView.setBackgroundColor(banner.backgroundColor);
		}
		
		// Initializes the shared loader on first use, as ImageBanner does; the image then loads
		// asynchronously into ivAdImage.
		ImageLoader il = ImageLoader.getInstance();
		if (!il.isInited()) {
			il.init(ImageLoaderUtils.createUILConfig(context));
		}
		
		il.displayImage(banner.getBitmapUrl(), ivAdImage, ImageLoaderUtils.createUILDisplayOpts(context));
	}
	
	
}
