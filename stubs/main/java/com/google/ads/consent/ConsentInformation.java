/*
 * Stand-in for Google's consent SDK, which is not served here: no consent server is called. The
 * location is always unknown, the status is stored on the device, and the form is a plain dialog.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
	private static final String PREFS_NAME = "consent_information";
	private static final String KEY_STATUS = "consent_status";

	private final Context mContext;

	private ConsentInformation(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context);
	}

	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public ConsentStatus getConsentStatus() {
		return ConsentStatus.valueOf(getPrefs().getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
	}

	public void setConsentStatus(ConsentStatus status) {
		getPrefs().edit().putString(KEY_STATUS, status.name()).commit();
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}

	/**
	 * Answers with the stored status on the main looper, or fails when there is no network.
	 */
	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		final boolean connected = (info != null) && info.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (connected) {
					listener.onConsentInfoUpdated(getConsentStatus());
				} else {
					listener.onFailedToUpdateConsentInfo("No network");
				}
			}
		});
	}
}
