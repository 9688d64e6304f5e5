/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server is called.
 * Answers come on the main looper; with no active network a load fails with code 2.
 */
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {
	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}

	private final String mAdUnitId;

	public NativeContentAd(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public CharSequence getHeadline() {
		return "Content ad " + mAdUnitId;
	}

	public CharSequence getAdvertiser() {
		return "Advertiser of " + mAdUnitId;
	}

	public CharSequence getCallToAction() {
		return "Open";
	}

	public Image getLogo() {
		return solidImage(0xFF1565C0);
	}

	public List<Image> getImages() {
		return Collections.singletonList(solidImage(0xFFC62828));
	}
}
