/*
 * Reads the ad server's response. Its JSON form:
 *
 * {
 *   "secret": "a token that the next request sends back",
 *   "banners": [
 *     {
 *       "type": "IMAGE" | "IMAGE_WITH_TEXT" | "FULLSCREEN_IMAGE" | "FULLSCREEN_VIDEO" | "FULLSCREEN_LIST",
 *       "url": "the site that a tap opens",
 *       "bitmapUrl": "the banner's image",
 *       "article": "the text of an IMAGE_WITH_TEXT banner",
 *       "fontColor": "#RRGGBB", "backgroundColor": "#RRGGBB",
 *       "clickConfirmation": 0 or 1,
 *       "videoUrl": "the video of a FULLSCREEN_VIDEO banner",
 *       "delay": seconds before the video can be skipped
 *     }
 *   ]
 * }
 *
 * Every field but type may be left out; a response that is not JSON, or "{}", yields no banners.
 */
package ad.labs.sdk.api;

import ad.labs.sdk.models.Banner;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	public enum BannerType {
		IMAGE, IMAGE_WITH_TEXT, FULLSCREEN_IMAGE, FULLSCREEN_VIDEO, FULLSCREEN_LIST
	}

	private static String secret;

	private ArrayList<Banner> banners = new ArrayList<Banner>();

	public ResponseParser(String response) {
		try {
			parse(new JSONObject(response));
		} catch (JSONException e) {
			Log.d("AdLab", "unreadable response=" + response);
		}
	}

	public ResponseParser(JSONObject response) {
		parse(response);
	}

	public static String getSecret() {
		return secret;
	}

	public ArrayList<Banner> getBanners() {
		return banners;
	}

	private void parse(JSONObject response) {
		secret = response.optString("secret", null);
		JSONArray items = response.optJSONArray("banners");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			Banner banner = new Banner();
			banner.bannerType = BannerType.valueOf(item.optString("type"));
			banner.url = item.optString("url", null);
			banner.bitmapUrl = item.optString("bitmapUrl", null);
			banner.article = item.optString("article", null);
			banner.fontColor = parseColor(item.optString("fontColor", null));
			banner.backgroundColor = parseColor(item.optString("backgroundColor", null));
			banner.clickConfirmation = item.optInt("clickConfirmation");
			banner.videoUrl = item.optString("videoUrl", null);
			banner.delay = item.optInt("delay");
			banners.add(banner);
		}
	}

	private static int parseColor(String color) {
		return color == null ? -1 : Color.parseColor(color);
	}
}
