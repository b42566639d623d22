/*
 * Stores a single response string in a private SharedPreferences file, and commit writes
 * synchronously before each call returns.
 */
package ad.labs.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	
	private static final String PREF_NAME = "last_response";
	private static final String RESPONSE_PREF = "response_pref";
	
	public static void clear(Context ctx) {
		getPrefs(ctx).edit().clear().commit();
	}

	public static void saveResponse(Context ctx, String response) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putString(RESPONSE_PREF, response);
		editor.commit();
	}
	
	public static String getResponse(Context ctx) {
		// Callers get "{}" rather than null when nothing was saved or after clear.
		return getPrefs(ctx).getString(RESPONSE_PREF, "{}");
	}
	
	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
