/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server is called.
 * Answers come on the main looper; with no active network a load fails with code 2.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A loaded banner is a plain strip with the word "Ad".
 */
public class AdView extends FrameLayout {
	private AdListener mListener = null;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		MobileAds.answer(getContext(), mListener, new Runnable() {
			@Override
			public void run() {
				removeAllViews();
				TextView strip = new TextView(getContext());
				strip.setText("Ad");
				strip.setGravity(Gravity.CENTER);
				strip.setTextColor(Color.BLACK);
				strip.setBackgroundColor(0xFFFFE082);
				addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT,
						(int) (50 * getResources().getDisplayMetrics().density)));
				if (mListener != null) mListener.onAdLoaded();
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		removeAllViews();
	}
}
