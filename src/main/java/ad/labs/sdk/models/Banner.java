package ad.labs.sdk.models;

import ad.labs.sdk.api.ResponseParser.BannerType;

/**
 * One banner of a server response, as ResponseParser reads it.
 */
public class Banner {

	public BannerType bannerType;
	/**
	 * The site that a tap on the banner opens.
	 */
	public String url;
	public String bitmapUrl;
	public String article;
	/**
	 * Colours are -1 where the response gives none.
	 */
	public int fontColor = -1;
	public int backgroundColor = -1;
	/**
	 * 1 asks before opening the site, 0 opens it at once.
	 */
	public int clickConfirmation;
	public String videoUrl;
	/**
	 * Seconds before a video can be skipped.
	 */
	public int delay;

	public String getBitmapUrl() {
		return bitmapUrl;
	}
}
