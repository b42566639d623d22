/*
 * Ad view for mediation: its loads take the listener with each call and set the mediation flag, so
 * a single small banner never schedules its own refresh.
 */
package ad.labs.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class MediationAdView extends AdView {

	public MediationAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediationAdView(Context context) {
		super(context);
	}
	
	/**
	 * Loads with the id that setAdLabId or an earlier load gave.
	 */
	public void loadAd(AdView.OnAdRequestListener adListener) {
		this.adListener = adListener;
		isMediation = true;
		// appId is whatever setAdLabId or an earlier load stored.
		loadAd(appId);
	}

	public void loadAd(String appId, AdView.OnAdRequestListener adListener) {
		this.adListener = adListener;
		isMediation = true;
		loadAd(appId);
	}
	
	public void setAdLabId(String appid) {
		this.appId = appid;
	}

}
