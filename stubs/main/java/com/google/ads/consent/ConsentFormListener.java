/*
 * Stand-in for Google's consent SDK, which is not served here: no consent server is called. The
 * location is always unknown, the status is stored on the device, and the form is a plain dialog.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {
	public void onConsentFormLoaded() {
	}

	public void onConsentFormError(String reason) {
	}

	public void onConsentFormOpened() {
	}

	public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
	}
}
