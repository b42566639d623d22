/*
 * Reads targeting values from the device on each call, through the Context given at construction:
 * identifiers from Settings.Secure and Build, screen metrics and size class from resources,
 * connection state from ConnectivityManager, the Wi-Fi MAC and the last known location. Nothing is
 * cached, so each getter reflects the device at the moment it is asked.
 */
package ad.labs.sdk.models;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The targeting values that a banner request posts, read from the device when asked for.
 */
public class AdTarget {

	private Context context;

	public AdTarget(Context context, String appId) {
		this.context = context;
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getDeviceBrand() {
		return Build.BRAND;
	}

	public String getDeviceOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getCountry() {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	public boolean getWifiActive() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	public boolean getLTEActive() {
		return isConnected(ConnectivityManager.TYPE_WIMAX);
	}

	public boolean isTablet() {
		// Masks screenLayout down to its size class: NORMAL (2) gives false, while LARGE (3) and
		// XLARGE (4) give true.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Null where the device has no Wi-Fi.
	 */
	public String getMACAddress() {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The null checks at each step let the method return null rather than throw.
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/**
	 * ODIN-1: the SHA-1 of the Android id, in lower-case hex.
	 */
	public String getODIN() {
		try {
			// String.valueOf turns a null id into the text "null", which is then hashed; the
			// 20-byte SHA-1 becomes 40 hex digits.
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(String.valueOf(getDeviceId()).getBytes());
			StringBuilder odin = new StringBuilder();
			for (byte b : hash) {
				// %02x prints a byte as two unsigned digits, so (byte) -1 gives "ff" and 10 gives
				// "0a".
				odin.append(String.format("%02x", b));
			}
			return odin.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * The last location that any provider knows, or null.
	 */
	public Location getLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only enabled providers are asked, in the order the manager lists them; the first
			// non-null fix wins, even if another provider holds a newer one.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			// the user has not granted the location permission
		}
		return null;
	}

	private DisplayMetrics getMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	private boolean isConnected(int networkType) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo is null where the device lacks that network type, which counts as not
		// connected.
		NetworkInfo info = manager.getNetworkInfo(networkType);
		return info != null && info.isConnected();
	}
}
