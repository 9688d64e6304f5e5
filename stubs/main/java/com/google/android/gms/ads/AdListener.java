/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server is called.
 * Answers come on the main looper; with no active network a load fails with code 2.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
