/*
 * Inflates a single ImageView and fills it with a banner's image, loaded asynchronously by
 * Universal Image Loader; the caller places the view obtained from getView.
 */
package ad.labs.sdk.banners;

import ad.labs.sdk.R;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.ImageLoaderUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageBanner {
	private Context context;
	private ImageView bannerView;
	
	public ImageBanner(Context context) {
		this.context = context;
		init();
	}
	
	private void init() {
		LayoutInflater li = LayoutInflater.from(context); 
		bannerView = (ImageView) li.inflate(R.layout.layout_image_banner, null);
	}
	
	public View getView() {
		return bannerView;
	}
	
	public void setBanner(Banner banner) {
		ImageLoader il = ImageLoader.getInstance();
		// The loader is a process-wide singleton. The first call initializes it with the SDK
		// configuration, and later calls reuse it.
		if (!il.isInited()) {
			il.init(ImageLoaderUtils.createUILConfig(context));
		}
		
		il.displayImage(banner.bitmapUrl, bannerView, ImageLoaderUtils.createUILDisplayOpts(context));
	}
	
}
