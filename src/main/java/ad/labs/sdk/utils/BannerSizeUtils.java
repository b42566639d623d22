/*
 * Supplies banner dimensions in pixels for the ad SDK by reading the banner_height and
 * banner_width dimension resources through the given context.
 */
package ad.labs.sdk.utils;

import ad.labs.sdk.R;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

public class BannerSizeUtils {
	
	private final static float OVERLAY_HEIGHT = 50;
	
	/**
	 * Returns banner_height as resolved by getDimension for the current display density, truncated
	 * to int, so 50.75 px becomes 50; the display metric values computed before it do not affect
	 * the result.
	 */
	public static int getBannerHeight(Context ctx) {
		
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		final float scale = ctx.getResources().getDisplayMetrics().density;
		float smallestWidth = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
		int overlayHeight = (int) (smallestWidth + OVERLAY_HEIGHT * metrics.density);
		float dpHeight = overlayHeight / scale;
		
		int bannerHeight = (int) ctx.getResources().getDimension(R.dimen.banner_height);
		
		Log.d("AdLab", "returned banner height=" + bannerHeight);
		return bannerHeight;
		
	}

	public static int getBannerWidth(Context ctx) {
		
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		final float scale = ctx.getResources().getDisplayMetrics().density;
		float smallestWidth = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
		int overlayHeight = (int) (smallestWidth + OVERLAY_HEIGHT * metrics.density);
		float dpHeight = overlayHeight / scale;
		
		// Works like the height method but reads banner_width, and logs nothing.
		int bannerWidth = (int) ctx.getResources().getDimension(R.dimen.banner_width);
		
		return bannerWidth;
		
		
	}

}
