/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server is called.
 * Answers come on the main looper; with no active network a load fails with code 2.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {
	private View mHeadlineView, mCallToActionView, mIconView, mBodyView;

	public NativeAppInstallAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getHeadlineView() { return mHeadlineView; }
	public void setHeadlineView(View view) { mHeadlineView = view; }
	public View getCallToActionView() { return mCallToActionView; }
	public void setCallToActionView(View view) { mCallToActionView = view; }
	public View getIconView() { return mIconView; }
	public void setIconView(View view) { mIconView = view; }
	public View getBodyView() { return mBodyView; }
	public void setBodyView(View view) { mBodyView = view; }
	public void setNativeAd(NativeAd ad) { }
}
