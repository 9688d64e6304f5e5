/*
 * Wraps one AdView. loadAd builds a request, and the AdView reports back through the overridden
 * AdListener methods, which clear the busy flag and forward the result to the Callback. The busy
 * and show flags gate loading, so only one request is in flight and a banner that has loaded is
 * not requested again; the show flag is never cleared here. With the no-argument constructor the
 * view stays null, so loading and the lifecycle calls return without effect.
 */
package com.dormevex.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

// バナー広告ユニット
public class BannerAdUnit extends AdListener {
	public interface Callback {
		String[] getTestDevices();
		void onAdLoaded(BannerAdUnit adUnit);
		void onAdFailedToLoad(BannerAdUnit adUnit, int errorCode);
	}

	private Callback mCallback = null;

	private AdView mAdView = null;
	private boolean mShow = false;
	private boolean mBusy = false;

	// ゲッター
	public boolean getShow() { return mShow; }

	// AdRequest生成
	private AdRequest getAdRequest(boolean allowPersonalizedAds) {
		AdRequest.Builder builder = new AdRequest.Builder();

		// The callback must be set before any load, because its test-device list is added to every
		// request.
		for (String testDevice: mCallback.getTestDevices()) builder.addTestDevice(testDevice);

		if (!allowPersonalizedAds) {
			// 非パーソナライズ広告の指定
			final Bundle extras = new Bundle();
			// Setting npa to 1 in the AdMob extras asks for non-personalized ads.
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}

		return builder.build();
	}

	// アダプタ
	@Override
	public void onAdFailedToLoad(int errorCode) {
		mBusy = false;
		mCallback.onAdFailedToLoad(this, errorCode);
	}
	@Override
	public void onAdLoaded() {
		mBusy = false;
		mShow = true;
		mCallback.onAdLoaded(this);
	}

	// 広告読み込み
	public void loadAd(boolean allowPersonalizedAds) {
		if (mAdView == null) return;
		// 読み込み中のときは何もしない
		if (mBusy) return;
		// 表示されているときは何もしない
		if (mShow) return;

		mAdView.loadAd(getAdRequest(allowPersonalizedAds));
		// Set only after the request is issued; either load callback clears it.
		mBusy = true;
	}

	// AdViewのイベント委譲
	public void pause() {
		if (mAdView != null) mAdView.pause();
	}
	public void resume() {
		if (mAdView != null) mAdView.resume();
	}
	public void destroy() {
		if (mAdView != null) mAdView.destroy();
	}
	public void setVisibility(int visibility) {
		if (mAdView != null) mAdView.setVisibility(visibility);
	}

	// コンストラクタ (バナー用)
	public BannerAdUnit() {}
	public BannerAdUnit(AdView adView, Callback callback) {
		mAdView = adView;
		mCallback = callback;
		if (mAdView == null) return;
		// Registering this unit as the listener routes the AdView's load results to the overrides
		// above.
		mAdView.setAdListener(this);
	}
}
