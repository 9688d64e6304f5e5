/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server is called.
 * Answers come on the main looper; with no active network a load fails with code 2.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class NativeAd {
	public abstract static class Image {
		public abstract Drawable getDrawable();
	}

	/**
	 * A plain solid image of the given colour.
	 */
	static Image solidImage(final int color) {
		return new Image() {
			@Override
			public Drawable getDrawable() {
				return new ColorDrawable(color);
			}
		};
	}
}
