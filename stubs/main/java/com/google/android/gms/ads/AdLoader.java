/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server is called.
 * Answers come on the main looper; with no active network a load fails with code 2.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * A native load delivers a plain ad whose texts name its unit.
 */
public final class AdLoader {
	private final Builder mBuilder;

	private AdLoader(Builder builder) {
		mBuilder = builder;
	}

	public void loadAd(AdRequest request) {
		MobileAds.answer(mBuilder.mContext, mBuilder.mAdListener, new Runnable() {
			@Override
			public void run() {
				if (mBuilder.mAppInstallListener != null) {
					mBuilder.mAppInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(mBuilder.mAdUnitId));
				} else if (mBuilder.mContentListener != null) {
					mBuilder.mContentListener.onContentAdLoaded(new NativeContentAd(mBuilder.mAdUnitId));
				}
			}
		});
	}

	public static final class Builder {
		private final Context mContext;
		private final String mAdUnitId;
		private AdListener mAdListener = null;
		private NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener = null;
		private NativeContentAd.OnContentAdLoadedListener mContentListener = null;

		public Builder(Context context, String adUnitId) {
			mContext = context;
			mAdUnitId = adUnitId;
		}

		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
			mAppInstallListener = listener;
			return this;
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
			mContentListener = listener;
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			mAdListener = listener;
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader(this);
		}
	}
}
