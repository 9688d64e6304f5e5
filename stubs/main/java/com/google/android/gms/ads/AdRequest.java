/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad server is called.
 * Answers come on the main looper; with no active network a load fails with code 2.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Holds what the app puts in a request; the stand-in's answers do not depend on it.
 */
public final class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
