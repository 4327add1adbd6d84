// Stand-in for Google Mobile Ads' AdListener: the ad service is not served here. The app extends it.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
