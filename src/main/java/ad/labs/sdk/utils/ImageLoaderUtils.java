package ad.labs.sdk.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Universal Image Loader set-up for banner images: cached in memory and on disk.
 */
public class ImageLoaderUtils {

	public static ImageLoaderConfiguration createUILConfig(Context ctx) {
		return new ImageLoaderConfiguration.Builder(ctx)
				.defaultDisplayImageOptions(createUILDisplayOpts(ctx))
				.build();
	}

	public static DisplayImageOptions createUILDisplayOpts(Context ctx) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
