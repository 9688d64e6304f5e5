/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server is called.
 * Answers come on the main looper; with no active network a load fails with code 2.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * show() opens a plain full-screen dialog; its Close button calls onAdClosed.
 */
public final class InterstitialAd {
	private final Context mContext;
	private AdListener mListener = null;
	private String mAdUnitId = null;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		MobileAds.answer(mContext, mListener, new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				if (mListener != null) mListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) return;
		mLoaded = false;

		final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(0xFF1E3A5F);
		TextView text = new TextView(mContext);
		text.setText("Ad: " + mAdUnitId);
		text.setTextColor(Color.WHITE);
		Button close = new Button(mContext);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (mListener != null) mListener.onAdClosed();
			}
		});
		layout.addView(text);
		layout.addView(close);
		dialog.setContentView(layout);
		dialog.setCancelable(false);
		dialog.show();
	}
}
