package ad.labs.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommonUtils {

	/**
	 * Opens the URL in the browser.
	 */
	public static void openSite(Context ctx, String url) {
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
