/*
 * Requests banners for an app ID by posting device and targeting data as form fields, then turns
 * the JSON reply into Banner objects. getBanner builds the URL with getServerUrl, fills
 * RequestParams from an AdTarget and posts through one shared AsyncHttpClient. The response
 * handler stores the raw reply through PreferenceUtils and parses it with ResponseParser. It then
 * calls the LoadBannerListener with OK, or with an empty list and ERROR. Static fields are shared
 * by all calls: the client, the last URL and the set of handlers still running.
 */
package ad.labs.sdk.api;

import ad.labs.sdk.models.AdTarget;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.PreferenceUtils;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLabAsyncHttpClient {

  /**
   * Form field names sent to the server, each filled from the AdTarget by getBanner.
   */
  public static final String POST_PARAM_DEVICE_ID = "device_id";
  public static final String POST_PARAM_DEVICE_MODEL = "device_model";
  public static final String POST_PARAM_DEVICE_BRAND = "device_brand";
  public static final String POST_PARAM_DEVICE_OS_VERSION = "device_os_version";
  public static final String POST_PARAM_COUNTRY = "country";
  public static final String POST_PARAM_SCREEN_WIDTH = "screen_width";
  public static final String POST_PARAM_SCREEN_HEIGHT = "screen_height";
  public static final String POST_PARAM_WIFI_ACTIVE = "wifi_active";
  public static final String POST_PARAM_IS_TABLET = "is_tablet";
  public static final String POST_PARAM_AREA_ID = "area_id";
  public static final String POST_PARAM_DEVICE_DENSITY = "device_density";
  public static final String POST_PARAM_WIFI_MAC = "wifi_mac";
  public static final String POST_PARAM_ODIN1 = "odin1_id";
  public static final String POST_PARAM_LATITUDE = "latitude";
  public static final String POST_PARAM_LONGITUDE = "longitude";
  /**
   * The LTE flag is sent under this name.
   */
  public static final String POST_PARAM_WIMAX_ACTIVE = "4g_active";
  public static final String POST_PARAM_SECRET = "secret";

  /**
   * The system property ad.labs.sdk.server points the requests at another server.
   */
  private static final String SERVER = System.getProperty("ad.labs.sdk.server", "https://ads.example/show/");
  private static final String OUTPUT_FORMAT_JSON = "/?div=plainJson&no_shy=1";

  private static AsyncHttpClient client = new AsyncHttpClient();
  /**
   * Overwritten by each getBanner call, so it holds the URL of the latest request.
   */
  private static String serverUrl = "";
  /**
   * android-async-http 1.4.4 holds a response handler only weakly while its result waits for the
   * main thread, so a collected handler drops the result; each one is kept here until it finishes.
   */
  private static final Set<AsyncHttpResponseHandler> pending = new HashSet<AsyncHttpResponseHandler>();

  public enum ResponseResult {
    OK, ERROR
  }

  public interface LoadBannerListener {
    public void onLoadComplete(ArrayList<Banner> banners, ResponseResult responseResult);
  }

  public static String getServerUrl(String appID) {
    return SERVER + appID + OUTPUT_FORMAT_JSON;
  }

  /**
   * Posts targeting data as form parameters and delivers parsed banners to the listener on
   * success, or an empty list with ERROR when the request fails.
   */
  public static void getBanner(final Context context, String appID, final AdTarget target, final LoadBannerListener listener) {
    serverUrl = getServerUrl(appID);
    Log.d("AdLab", "serverUrl=" + serverUrl);
    RequestParams params = new RequestParams();
    params.put(POST_PARAM_DEVICE_ID, target.getDeviceId());
    params.put(POST_PARAM_DEVICE_MODEL, target.getDeviceModel());
    params.put(POST_PARAM_DEVICE_BRAND, target.getDeviceBrand());
    params.put(POST_PARAM_DEVICE_OS_VERSION, target.getDeviceOSVersion());
    params.put(POST_PARAM_COUNTRY, target.getCountry());
    params.put(POST_PARAM_SCREEN_WIDTH, String.valueOf(target.getScreenWidth()));
    params.put(POST_PARAM_SCREEN_HEIGHT, String.valueOf(target.getScreenHeight()));
    params.put(POST_PARAM_WIFI_ACTIVE, String.valueOf(target.getWifiActive()));
    params.put(POST_PARAM_WIMAX_ACTIVE, String.valueOf(target.getLTEActive()));
    // The tablet flag goes out as 1 or 0 rather than as a boolean.
    params.put(POST_PARAM_IS_TABLET, String.valueOf(target.isTablet() ? 1 : 0));
    // The secret comes from ResponseParser; when it has none, an empty string is sent so the field
    // is always present.
    params.put(POST_PARAM_SECRET, ResponseParser.getSecret() != null ? ResponseParser.getSecret() : "");
    // The MAC field is left out entirely when no address is known, as are both coordinates when
    // there is no location.
    if (target.getMACAddress() != null) { params.put(POST_PARAM_WIFI_MAC, target.getMACAddress()); }
    params.put(POST_PARAM_ODIN1, target.getODIN());
    if (target.getLocation() != null) {
      Location location = target.getLocation();
      params.put(POST_PARAM_LATITUDE, String.valueOf(location.getLatitude()));
      params.put(POST_PARAM_LONGITUDE, String.valueOf(location.getLongitude()));
    }
    Log.d("AdLab", "params=" + params);
    JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(JSONObject response) {
        Log.d("AdLab", "response=" + response);
        // The raw reply is stored through PreferenceUtils after clear, before parsing and before
        // the listener hears of it.
        PreferenceUtils.clear(context);
        PreferenceUtils.saveResponse(context, response.toString());
        ResponseParser parser = new ResponseParser(response);
        listener.onLoadComplete(parser.getBanners(), ResponseResult.OK);
      }
      @Override
      public void onFailure(Throwable e, String response) {
        Log.d("AdLab", "error response=" + response);
        // Failure still gives the listener a list, empty rather than null.
        listener.onLoadComplete(new ArrayList<Banner>(), ResponseResult.ERROR);
      }
      @Override
      public void onFailure(Throwable e, JSONObject response) {
        // A failure with a JSON body goes through the string overload, so the listener gets the
        // same single ERROR call; a null body becomes the text null.
        onFailure(e, String.valueOf(response));
      }
      @Override
      protected Object parseResponse(String body) throws JSONException {
        // 1.4.4 hands a body that isn't JSON back to onSuccess, which parses it again without
        // end; as a JSONException it comes to onFailure.
        Object parsed = super.parseResponse(body);
        // Anything that is not a JSON object or array is turned into a JSONException here.
        if (!(parsed instanceof JSONObject || parsed instanceof JSONArray)) {
          throw new JSONException("not JSON: " + body);
        }
        return parsed;
      }
      @Override
      public void onFinish() {
        // Drops the strong reference once the request is done.
        pending.remove(this);
      }
    };
    // Added before posting so the handler is held before any callback can run.
    pending.add(handler);
    client.post(context, serverUrl, params, handler);
  }
}
