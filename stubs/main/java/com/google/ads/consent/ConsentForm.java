/*
 * Stand-in for Google's consent SDK, which is not served here: no consent server is called. The
 * location is always unknown, the status is stored on the device, and the form is a plain dialog.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * A dialog with the choices Personalised, Non-personalised and (when asked for) Ad-free. The choice
 * is stored and handed to onConsentFormClosed.
 */
public class ConsentForm {
	private final Builder mBuilder;

	private ConsentForm(Builder builder) {
		mBuilder = builder;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mBuilder.mListener.onConsentFormLoaded();
			}
		});
	}

	private DialogInterface.OnClickListener choice(final ConsentStatus status, final boolean adFree) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConsentInformation.getInstance(mBuilder.mContext).setConsentStatus(status);
				mBuilder.mListener.onConsentFormClosed(status, adFree);
			}
		};
	}

	public void show() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mBuilder.mContext);
		dlg.setTitle("Your data and ads");
		dlg.setMessage("May ads be chosen for you from your data? Privacy policy: " + mBuilder.mPrivacyUrl);
		if (mBuilder.mPersonalized) {
			dlg.setPositiveButton("Personalised", choice(ConsentStatus.PERSONALIZED, false));
		}
		dlg.setNeutralButton("Non-personalised", choice(ConsentStatus.NON_PERSONALIZED, false));
		if (mBuilder.mAdFree) {
			dlg.setNegativeButton("Ad-free", choice(ConsentStatus.UNKNOWN, true));
		}
		dlg.setCancelable(false);
		dlg.show();
		mBuilder.mListener.onConsentFormOpened();
	}

	public static class Builder {
		private final Context mContext;
		private final URL mPrivacyUrl;
		private ConsentFormListener mListener = new ConsentFormListener() {
		};
		private boolean mPersonalized = false;
		private boolean mAdFree = false;

		public Builder(Context context, URL privacyUrl) {
			mContext = context;
			mPrivacyUrl = privacyUrl;
		}

		public Builder withListener(ConsentFormListener listener) {
			mListener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			mPersonalized = true;
			return this;
		}

		public Builder withAdFreeOption() {
			mAdFree = true;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
