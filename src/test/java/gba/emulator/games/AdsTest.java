package gba.emulator.games;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dormevex.ads.AdFrameLayout;
import com.dormevex.ads.BannerAdUnit;
import com.dormevex.ads.LiteVersionHelper;
import com.dormevex.ads.NativeAdUnit;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

import static gba.emulator.games.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private static final String UNIT = "ca-app-pub-0000000000000000/0000000000";
	private File mRom;

	@Before
	public void setUp() throws IOException {
		mRom = rom("game.gba");
	}

	/**
	 * Starts the app and answers the consent form with one of its buttons.
	 */
	private ActivityController<MainActivity> startWithConsent(int button) {
		ActivityController<MainActivity> controller = start(mRom);
		idle(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(0);
		controller.windowFocusChanged(true);
		idle(100);
		return controller;
	}

	private static boolean showing(Class<? extends Dialog> type) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return type.isInstance(dialog) && dialog.isShowing();
	}

	private static void noNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void consentFormOnFirstStartAndStoredConsentSkipsItLater() {
		start(mRom);
		idle(0);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Personalised", form.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Ad-free", form.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		form.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).getConsentStatus());

		start(mRom);
		idle(1000);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void adFreeOpensTheMarketAndClosesTheScreen() {
		MainActivity activity = startWithConsent(AlertDialog.BUTTON_NEGATIVE).get();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(EmuDef.MARKET_URI, market.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerInPortraitAndNativeAppInstallAdInLandscape() {
		MainActivity portrait = startWithConsent(AlertDialog.BUTTON_POSITIVE).get();
		AdView banner = portrait.findViewById(R.id.adViewPortrait);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, portrait.findViewById(R.id.frame_nadbase_portrait).getVisibility());

		RuntimeEnvironment.setQualifiers("+land");
		MainActivity landscape = start(mRom).get();
		idle(100);
		AdFrameLayout frame = landscape.findViewById(R.id.frame_nadbase_landscape);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(View.GONE, landscape.findViewById(R.id.adViewLandscape).getVisibility());
		NativeAppInstallAdView ad = (NativeAppInstallAdView) frame.getChildAt(0);
		assertEquals("App install ad " + UNIT, ((TextView) ad.getHeadlineView()).getText().toString());
		assertEquals("Install", ((Button) ad.getCallToActionView()).getText().toString());
		assertNotNull(((android.widget.ImageView) ad.getIconView()).getDrawable());
	}

	@Test
	public void failedLoadStepsDownUnlessItIsANetworkError() {
		MainActivity activity = startWithConsent(AlertDialog.BUTTON_POSITIVE).get();
		LiteVersionHelper helper = new LiteVersionHelper(activity, new Handler(Looper.getMainLooper()), EmuDef.MARKET_URI);
		helper.onCreate();
		helper.onAdFailedToLoad(new BannerAdUnit(), 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewPortrait).getVisibility());

		helper.onAdFailedToLoad(new BannerAdUnit(), 3);
		idle(100);
		ViewGroup frame = activity.findViewById(R.id.frame_nadbase_portrait);
		assertEquals(View.GONE, activity.findViewById(R.id.adViewPortrait).getVisibility());
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertTrue(frame.getChildAt(0) instanceof NativeAppInstallAdView);

		helper.onAdFailedToLoad(new NativeAdUnit(), 0);
		idle(100);
		NativeContentAdView content = (NativeContentAdView) frame.getChildAt(0);
		assertEquals("Advertiser of " + UNIT, ((TextView) content.getAdvertiserView()).getText().toString());
		assertNotNull(((android.widget.ImageView) content.getImageView()).getDrawable());
	}

	@Test
	public void adFrameHeightBandFollowsTheScreenHeight() {
		int[][] bands = {{380, 32}, {640, 50}, {800, 90}};
		for (int[] band : bands) {
			RuntimeEnvironment.setQualifiers("w400dp-h" + band[0] + "dp");
			AdFrameLayout frame = new AdFrameLayout(RuntimeEnvironment.getApplication());
			frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			assertEquals(band[1], frame.getHeightDp());
			assertEquals((int) (band[1] * frame.getResources().getDisplayMetrics().density), frame.getMeasuredHeight());
		}
	}

	@Test
	public void interstitialOnResumeAfterALongPauseAtMostOncePerMinuteAndOnExit() throws IOException {
		idle(60000); // the device has been on for a minute
		ActivityController<MainActivity> controller = startWithConsent(AlertDialog.BUTTON_POSITIVE);
		controller.pause();
		idle(5000);
		controller.resume();
		idle(2000);
		assertFalse(showing(ProgressDialog.class) || showing(Dialog.class));

		controller.pause();
		idle(11000);
		controller.resume();
		assertTrue(showing(ProgressDialog.class));
		idle(1000);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing() && !(ad instanceof AlertDialog));
		assertFalse(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).isShowing());
		controller.windowFocusChanged(false); // the ad's window takes the focus, as on a device
		menu(controller.get(), R.id.menu_main_save_state);
		pick(0);
		controller.windowFocusChanged(true);
		idle(2000);
		menu(controller.get(), R.id.menu_main_save_state);
		pick(1);
		assertTrue(savedFrame(mRom, 1) - savedFrame(mRom, 0) < 5);

		ViewGroup content = ad.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
		assertFalse(ad.isShowing());
		controller.pause();
		idle(11000);
		controller.resume();
		assertFalse(showing(ProgressDialog.class));

		idle(100);
		menu(controller.get(), R.id.menu_main_exit);
		controller.pause().stop().destroy();
		assertNotSame(ad, ShadowDialog.getLatestDialog());
		assertTrue(showing(Dialog.class) && !showing(AlertDialog.class));
	}

	@Test
	public void purchaseItemBeforeExitOpensTheMarket() {
		MainActivity activity = start(mRom).get();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); ++i) titles.append(menu.getItem(i).getTitle()).append(';');
		assertEquals("Save state;Load state;Cheat;Fast forward;Controller;Purchase;Exit;", titles.toString());

		activity.onOptionsItemSelected(menu.findItem(R.string.menu_purchase));
		assertEquals(EmuDef.MARKET_URI, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutNetworkNothingLoadsAndTheGamePlays() throws IOException {
		noNetwork();
		MainActivity activity = start(mRom).get();
		idle(1000);
		assertFalse(showing(Dialog.class));
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adViewPortrait)).getChildCount());
		menu(activity, R.id.menu_main_save_state);
		pick(0);
		assertTrue(savedFrame(mRom, 0) > 50);
	}

	@Test
	public void televisionGetsNoAdsAndKeepsTheFeatures() throws IOException {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
		ActivityController<MainActivity> controller = startWithConsent(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.adViewPortrait)).getChildCount());
		controller.pause();
		idle(11000);
		controller.resume();
		assertFalse(showing(ProgressDialog.class));
		menu(controller.get(), R.id.menu_main_fastforward);
		idle(1000);
		menu(controller.get(), R.id.menu_main_save_state);
		pick(0);
		assertTrue(savedFrame(mRom, 0) > 200);
	}
}
