/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server is called.
 * Answers come on the main looper; with no active network a load fails with code 2.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
	private MobileAds() {
	}

	public static void initialize(Context context, String applicationCode) {
	}

	/**
	 * Runs the answer to a load on the main looper: onLoaded with a network, else a failure with
	 * ERROR_CODE_NETWORK_ERROR.
	 */
	static void answer(Context context, final AdListener listener, final Runnable onLoaded) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		final boolean connected = (info != null) && info.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (connected) {
					onLoaded.run();
				} else if (listener != null) {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}
}
