/*
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter class: only its name is used, as the key
 * of a request's network extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
	private AdMobAdapter() {
	}
}
