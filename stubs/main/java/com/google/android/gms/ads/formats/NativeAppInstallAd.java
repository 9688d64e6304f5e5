/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server is called.
 * Answers come on the main looper; with no active network a load fails with code 2.
 */
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}

	private final String mAdUnitId;

	public NativeAppInstallAd(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public CharSequence getHeadline() {
		return "App install ad " + mAdUnitId;
	}

	public CharSequence getBody() {
		return "Body of " + mAdUnitId;
	}

	public CharSequence getCallToAction() {
		return "Install";
	}

	public Image getIcon() {
		return solidImage(0xFF2E7D32);
	}
}
