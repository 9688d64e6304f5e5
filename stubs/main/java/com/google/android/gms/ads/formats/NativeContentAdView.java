/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server is called.
 * Answers come on the main looper; with no active network a load fails with code 2.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {
	private View mHeadlineView, mCallToActionView, mAdvertiserView, mLogoView, mImageView;

	public NativeContentAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getHeadlineView() { return mHeadlineView; }
	public void setHeadlineView(View view) { mHeadlineView = view; }
	public View getCallToActionView() { return mCallToActionView; }
	public void setCallToActionView(View view) { mCallToActionView = view; }
	public View getAdvertiserView() { return mAdvertiserView; }
	public void setAdvertiserView(View view) { mAdvertiserView = view; }
	public View getLogoView() { return mLogoView; }
	public void setLogoView(View view) { mLogoView = view; }
	public View getImageView() { return mImageView; }
	public void setImageView(View view) { mImageView = view; }
	public void setNativeAd(NativeAd ad) { }
}
