// Stand-in for Google Mobile Ads' banner AdView: the ad service is not served here. It shows a
// plain grey box where the banner would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * Does nothing here, unlike the SDK, which requests a banner.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
