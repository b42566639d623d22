/*
 * Builds a semi-transparent overlay view for an AdView, with a close button and a button that
 * opens a given URL; the current overlay is kept in a field so that removing and re-adding act on
 * the same instance.
 */
package ad.labs.sdk.utils;

import ad.labs.sdk.AdView;
import ad.labs.sdk.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class OverlayUtils {
	
	private View overlay;
	private Context ctx;
	private LayoutInflater inflater;
	private AdView adView;
	
	public OverlayUtils(final Context ctx, AdView adView) {
		this.ctx = ctx;
		this.adView = adView;
		inflater = LayoutInflater.from(ctx);
	}
	
	public View createOverlay(final String url) {
		overlay = inflater.inflate(R.layout.layout_overlay_vertical, null);
		Button btnClose = (Button)overlay.findViewById(R.id.btnClose); 
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				// After removal the close button gets a new listener; later clicks re-add the
				// overlay only while the field holds one, which means after createOverlay has
				// assigned a new view.
				removeOverlay();
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (overlay != null) {
							adView.addView(overlay);
						}
					}
				});
			}
		});
		
		Button btnGoto = (Button) overlay.findViewById(R.id.btnGoto);
		btnGoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.openSite(ctx, url);
			}
		});
		// Alpha 180 of 255 gives black at roughly 70 percent opacity.
		overlay.setBackgroundColor(Color.argb(180, 0, 0, 0));
		
		return overlay;
	}
	
	private void removeOverlay() {
		// The null check makes repeated calls do nothing.
		if (overlay != null) {
			adView.removeView(overlay);
			overlay = null;
		}
	}

}
