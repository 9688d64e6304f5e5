/*
 * Wraps one InterstitialAd. loadAd starts a request unless one is already in flight or an ad is
 * already loaded, and the SDK listener callbacks clear the busy flag and forward results to the
 * Callback. showAd displays a loaded ad and sets the show flag, which onAdClosed clears, so
 * getShow tells whether the ad is on screen. With a null unit id or the no-argument constructor
 * there is no ad object, so loadAd does nothing and showAd, isLoaded and getShow return false.
 */
package com.dormevex.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdUnit extends AdListener {
	public interface Callback {
		String[] getTestDevices();
		void onAdLoaded(InterstitialAdUnit adUnit);
		void onAdFailedToLoad(InterstitialAdUnit adUnit, int errorCode);
		void onAdShown(InterstitialAdUnit adUnit);
	}

	private Callback mCallback = null;

	private String	mAdUnitId = "";
	private InterstitialAd mInterstitialAd = null;
	private boolean mBusy = false;
	private boolean mShow = false;

	// ゲッター
	public boolean getShow() { return mShow; }

	// AdRequest生成
	private AdRequest getAdRequest(boolean isPersonalized) {
		AdRequest.Builder builder = new AdRequest.Builder();

		for (String testDevice: mCallback.getTestDevices()) builder.addTestDevice(testDevice);
		if (!isPersonalized) {
			// 非パーソナライズ広告の指定
			final Bundle extras = new Bundle();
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
		mCallback.onAdLoaded(this);
	}
	@Override
	public void onAdClosed() { mShow = false; }

	// 広告読み込み
	// 読み込み成功/失敗はonAdLoaded()/onAdFailedToLoad()で通知
	public void loadAd(boolean allowPersonalizedAds) {
		if (mInterstitialAd == null) return;

		// 読み込み中なら何もしない
		if (mBusy) return;

		// 広告がロードされていたら何もしない
		if (mInterstitialAd.isLoaded()) return;

		mInterstitialAd.loadAd(getAdRequest(allowPersonalizedAds));
		mBusy = true;
	}

	// 広告表示
	// 表示に成功すればonAdShown()で通知する
	public boolean showAd() {
		if (mInterstitialAd == null) return false;
		if (!mInterstitialAd.isLoaded()) return false;

		mInterstitialAd.show();
		mShow = true;
		// onAdShown is called right after show() is issued, not on a confirmation from the SDK.
		mCallback.onAdShown(this);

		return true;
	}

	// 広告がロードされているかどうか
	public boolean isLoaded() {
		if (mInterstitialAd == null) return false;

		// Becomes true only after onAdLoaded, and stays true until the loaded ad is shown.
		return mInterstitialAd.isLoaded();
	}

	// コンストラクタ (インタースティシャル用)
	public InterstitialAdUnit() {}
	public InterstitialAdUnit(String adUnitId, Context context, Callback callback) {
		mAdUnitId = adUnitId;
		mCallback = callback;

		if (mAdUnitId == null) return;	// nullの場合はインタースティシャルなし

		mInterstitialAd = new InterstitialAd(context);
		// The listener is attached first so that every later load reports back to the overrides
		// above.
		mInterstitialAd.setAdListener(this);
		mInterstitialAd.setAdUnitId(mAdUnitId);
	}
}
