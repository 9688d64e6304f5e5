package com.dormevex.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the platform the emulator runs on.
 */
public class EmuEnvironment {
	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isKitkatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isExistTouchScreen(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
	}

	/**
	 * Televisions (the leanback feature) get no ads.
	 */
	public static boolean isAdSupportedPlatform(Context context) {
		return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
	}
}
