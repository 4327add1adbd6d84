// Stand-in for Google Mobile Ads' InterstitialAd: the ad service is not served here. A load reports
// onAdLoaded() on the main thread after a short delay, as a network load would; show() puts a
// placeholder dialog reading "Ad" over the screen.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private Context mContext;
	private AdListener mAdListener;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		// Always loads after 1000 ms; the SDK can fail.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				mAdListener.onAdLoaded();
			}
		}, 1000);
	}

	public void show() {
		new AlertDialog.Builder(mContext).setMessage("Ad").show();
	}
}
