/*
 * Coordinates ads and free-version prompts for a host activity. onCreate builds the consent helper
 * and then either inert or real ad units, and resetBannerAd picks the portrait or landscape slot.
 * Banner loads pass a consent check and follow a per-orientation priority index, which moves to
 * the next banner kind whenever a load fails for a reason other than a network error. onCreate
 * must run before any other method that touches the ad units or mConsentInfo, since it creates
 * them. Dialogs offer the store page at mUri, and the license dialog reports its closing through
 * the Handler.
 */
package com.dormevex.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.dormevex.common.EmuEnvironment;

import gba.emulator.games.R;

public class LiteVersionHelper implements
	NativeAdUnit.Callback,
	InterstitialAdUnit.Callback,
	BannerAdUnit.Callback {
	private static final boolean STRICT_AD_CHECK = false;

	// バナー広告の種類
	private static final int BAD_NONE = 0;			// 広告なし
	private static final int BAD_BANNER = 1;
	private static final int BAD_APPINST = 2;
	private static final int BAD_CONTENT = 3;
	// 優先度
	private static final int[] BAD_PRIORITY_PORT = {BAD_BANNER, BAD_APPINST, BAD_CONTENT, BAD_NONE};
	private static final int[] BAD_PRIORITY_LAND = {BAD_APPINST, BAD_CONTENT, BAD_BANNER, BAD_NONE};

	private boolean	mShowBAd = true;		// バナー広告を表示するかどうか
	private boolean mShowIAd = true;		// インタースティシャル広告を表示するかどうか
	/**
	 * Set once any banner or native ad loads; it is never cleared in this class.
	 */
	private boolean	mAdActive = false;
	private BannerAdUnit		mCurrentBannerAdUnit = null;
	private NativeAdUnit		mCurrentNativeAdUnit = null;
	private BannerAdUnit		mBannerAdUnitP = null;
	private BannerAdUnit		mBannerAdUnitL= null;
	private NativeAdUnit		mNativeAdUnitP = null;
	private NativeAdUnit		mNativeAdUnitL = null;
	private InterstitialAdUnit	mInterstitialAdUnit = null;
	private boolean	mShowMsg = false;
	private Activity	mParentActivity = null;
	private Handler	mHandler = null;
	private String	mUri = null;
	/**
	 * Indices into the priority arrays, kept separately per orientation, only ever increased and
	 * capped at the last entry.
	 */
	private int	mBAdPriorityP = 0;
	private int	mBAdPriorityL = 0;
	private ConsentInfo	mConsentInfo = null;

	/**
	 * HANDLER_ID_CLOSE is sent when the license dialog is left by either button or by cancel.
	 */
	public static final int HANDLER_ID_SHOWMSG = 10000;
	public static final int HANDLER_ID_CLOSE = 10002;

	// コンストラクタ
	public LiteVersionHelper(Activity parent, Handler handler, String uri) {
		mParentActivity = parent;
		mHandler = handler;
		mUri = uri;

		MobileAds.initialize(mParentActivity.getApplicationContext(), "");
	}

	// ローカル関数(画面の向きの取得)
	private boolean isLandscape() {
		return (mParentActivity.getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE);
	}

	// 広告表示判定
	public boolean getShowAd() {
		// 広告非対応プラットフォームの場合
		if (!EmuEnvironment.isAdSupportedPlatform(mParentActivity)) return true;

		// Both flags start true, and mShowIAd is never changed in this class.
		return (mShowBAd || mShowIAd);
	}

	// インタースティシャル広告が表示中かどうか
	public boolean getShowInterstitialAd() {
		// Needs onCreate to have run; the no-argument unit reports false.
		return mInterstitialAdUnit.getShow();
	}

	// 広告表示中
	public boolean isAdActive() {
		return mAdActive;
	}

	// バナー広告の優先順位のインクリメント
	private void incrementBannerPriority() {
		if (isLandscape()) {
			// Example: landscape index 1 (BAD_CONTENT) becomes 2 (BAD_BANNER), while index 3
			// (BAD_NONE) stays at 3.
			mBAdPriorityL = (mBAdPriorityL < (BAD_PRIORITY_LAND.length - 1)) ?
					(mBAdPriorityL + 1) : mBAdPriorityL;
		}
		else {
			mBAdPriorityP = (mBAdPriorityP < (BAD_PRIORITY_PORT.length - 1)) ?
					(mBAdPriorityP + 1) : mBAdPriorityP;
		}

		// Hides all four slots and shows the one for the new kind, loading it if that unit has no
		// ad shown yet.
		resetBannerAd();
	}

	// バナー広告のロード
	public void loadBannerAd() {
		// バナー広告のインスタンスがない場合
		if ((mCurrentBannerAdUnit == null) || (mCurrentNativeAdUnit == null)) return;

		// 広告情報の同意が得られていない場合
		if (!mConsentInfo.isAdConsented()) return;

		// 広告のロード
		boolean allowPersonalizedAds = mConsentInfo.isPersonalizedAd();
		// BAD_NONE matches no case in the switch, so nothing loads once the list is used up.
		int badPriority = BAD_NONE;
		if (isLandscape())
			badPriority = BAD_PRIORITY_LAND[mBAdPriorityL];
		else
			badPriority = BAD_PRIORITY_PORT[mBAdPriorityP];

		switch (badPriority) {
			case BAD_BANNER:
				mCurrentBannerAdUnit.loadAd(allowPersonalizedAds);
				break;

			case BAD_APPINST:
				mCurrentNativeAdUnit.loadAppInstallAd(allowPersonalizedAds);
				break;

			case BAD_CONTENT:
				mCurrentNativeAdUnit.loadContentAd(allowPersonalizedAds);
				break;
		}
	}

	// バナー広告のリセット
	public void resetBannerAd() {
		// All four slots are hidden first, so only the chosen one is visible afterwards, even when
		// a rotation changes the orientation.
		mBannerAdUnitP.setVisibility(View.GONE);
		mBannerAdUnitL.setVisibility(View.GONE);
		mNativeAdUnitP.setVisibility(View.GONE);
		mNativeAdUnitL.setVisibility(View.GONE);

		boolean isLandscape = isLandscape();
		// The current units follow the orientation at call time, and loadBannerAd reads them.
		mCurrentBannerAdUnit = isLandscape ? mBannerAdUnitL : mBannerAdUnitP;
		mCurrentNativeAdUnit = isLandscape ? mNativeAdUnitL : mNativeAdUnitP;

		// 広告優先度に基づきロード
		int badPriority = isLandscape ? BAD_PRIORITY_LAND[mBAdPriorityL] : BAD_PRIORITY_PORT[mBAdPriorityP];

		if (badPriority == BAD_BANNER) {
			mCurrentBannerAdUnit.setVisibility(View.VISIBLE);
			// The load is skipped when the unit already reports an ad shown.
			if (!mCurrentBannerAdUnit.getShow()) loadBannerAd();
		}
		else if (badPriority != BAD_NONE) {
			mCurrentNativeAdUnit.setVisibility(View.VISIBLE);
			if (!mCurrentNativeAdUnit.getShow()) loadBannerAd();
		}
	}

	// インタースティシャル広告のロード
	public void loadInterstitialAd() {
		// 広告非対応プラットフォームの場合は広告を表示しない
		if (!EmuEnvironment.isAdSupportedPlatform(mParentActivity)) return;

		// インタースティシャル広告ユニットがない場合
		if (mInterstitialAdUnit == null) return;

		// 広告の同意が得られていない場合
		if (!mConsentInfo.isAdConsented()) return;

		// 広告のロード
		mInterstitialAdUnit.loadAd(mConsentInfo.isPersonalizedAd());
	}

	// インタースティシャル広告がロード済みかどうか
	public boolean isInterstitialAdLoaded() {
		// インタースティシャル広告ユニットがない場合
		if (mInterstitialAdUnit == null) return false;

		return mInterstitialAdUnit.isLoaded();
	}

	// インタースティシャル広告の表示
	public boolean showInterstitialAd() {
		// 広告非対応プラットフォームの場合は広告を表示しない
		if (!EmuEnvironment.isAdSupportedPlatform(mParentActivity)) return false;

		// インタースティシャル広告ユニットがない場合
		if (mInterstitialAdUnit == null) return false;

		// True only if a loaded ad was shown.
		return mInterstitialAdUnit.showAd();
	}

	// 作成時の処理
	public void onCreate() {
		// 広告情報アクセスクラスの生成
		mConsentInfo = new ConsentInfo(mParentActivity);

		// 広告ユニットの生成
		if (!EmuEnvironment.isAdSupportedPlatform(mParentActivity)) {
			// The banner and interstitial units built without arguments hold no view or ad, so
			// later calls on them return without effect.
			mBannerAdUnitP = new BannerAdUnit();
			mBannerAdUnitL = new BannerAdUnit();
			mNativeAdUnitP = new NativeAdUnit();
			mNativeAdUnitL = new NativeAdUnit();
			mInterstitialAdUnit = new InterstitialAdUnit();
		} else {
			// findViewById needs the activity's content view to be set before onCreate; a missing
			// AdView leaves that banner unit inert.
			mBannerAdUnitP = new BannerAdUnit(
					(AdView) mParentActivity.findViewById(R.id.adViewPortrait), this);
			mBannerAdUnitL = new BannerAdUnit(
					(AdView) mParentActivity.findViewById(R.id.adViewLandscape), this);
			// Each native unit gets two unit ids and the AdFrameLayout that hosts it.
			mNativeAdUnitP = new NativeAdUnit(
					"ca-app-pub-0000000000000000/0000000000",
					"ca-app-pub-0000000000000000/0000000000",
					(AdFrameLayout)mParentActivity.findViewById(R.id.frame_nadbase_portrait),
					mParentActivity,
					this);
			mNativeAdUnitL = new NativeAdUnit(
					"ca-app-pub-0000000000000000/0000000000",
					"ca-app-pub-0000000000000000/0000000000",
					(AdFrameLayout)mParentActivity.findViewById(R.id.frame_nadbase_landscape),
					mParentActivity,
					this);
			mInterstitialAdUnit = new InterstitialAdUnit(
					"ca-app-pub-0000000000000000/0000000000",
					mParentActivity,
					this);
		}

		// 広告の表示
		resetBannerAd();
	}

	/**
	 * Only the two AdView banners get pause and resume; the native and interstitial units get no
	 * lifecycle calls here.
	 */
	public void onPause() {
		// バナーのポーズ処理
		mBannerAdUnitP.pause();
		mBannerAdUnitL.pause();
	}

	public void onResume() {
		// バナーのリジューム処理
		mBannerAdUnitP.resume();
		mBannerAdUnitL.resume();
	}

	/**
	 * After this, consent reads report not updated, so any later load returns early.
	 */
	public void onDestroy() {
		// バナーの終了処理
		mBannerAdUnitP.destroy();
		mBannerAdUnitL.destroy();

		// 広告情報アクセスクラスの破棄
		mConsentInfo.destroy();
	}

	//====================================================================
	// 無料版の案内
	//====================================================================
	// 警告メッセージ
	public void showNoticeDlg() {
		// mShowMsg stops a second notice from opening while one is up; cancel and both buttons
		// reset it.
		if (mShowMsg) return;
		mShowMsg = true;

		AlertDialog.Builder	builder = new AlertDialog.Builder(mParentActivity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.msg_notice_free_version);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mShowMsg = false;
			}
		});
		builder.setPositiveButton(R.string.button_purchase,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mShowMsg = false;
						showMarket();
					}
				});
		builder.setNegativeButton(R.string.button_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mShowMsg = false;
					}
				});
		builder.show();
	}

	// ライセンス情報取得警告
	public void showLicenseErrorDlg() {
		// Showing a dialog on an activity that is finishing is avoided.
		if (mParentActivity.isFinishing()) return;

		AlertDialog.Builder	builder = new AlertDialog.Builder(mParentActivity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.msg_notice_free_version);
		// This cancel listener is replaced by the later one; both send the same close message.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHandler.sendEmptyMessage(HANDLER_ID_CLOSE);
			}
		});
		builder.setPositiveButton(R.string.button_purchase,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(mUri));
						// NEW_TASK opens the store view in its own task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mParentActivity.startActivity(intent);
						mHandler.sendEmptyMessage(HANDLER_ID_CLOSE);
					}
				});
		builder.setNegativeButton(R.string.button_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHandler.sendEmptyMessage(HANDLER_ID_CLOSE);
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHandler.sendEmptyMessage(HANDLER_ID_CLOSE);
			}
		});
		builder.show();
	}

	// マーケット呼び出し
	public void showMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUri));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mParentActivity.startActivity(intent);
		} catch (Exception ex) {}	// 起動できない場合は無視
	}

	// 同意情報の確認
	public boolean requestConsentInfoUpdate(ConsentInfo.ConsentInfoListener listener) {
		// Must come after onCreate, which creates mConsentInfo.
		return mConsentInfo.requestConsentInfoUpdate(listener);
	}

	// 広告共通
	@Override// テストデバイスなし
	public String[] getTestDevices() { return new String[] {}; }

	// バナー広告
	@Override
	public void onAdLoaded(BannerAdUnit adUnit) {
		// mShowBAd records that a banner loaded.
		mAdActive = true;
		mShowBAd = true;
	}
	/**
	 * A network error keeps the current kind. Any other error advances the priority, and
	 * incrementBannerPriority already starts a load through resetBannerAd, so the loadBannerAd
	 * that follows reaches the same unit a second time.
	 */
	@Override
	public void onAdFailedToLoad(BannerAdUnit adUnit, int errorCode) {
		// エラーコード2 (ネットワークエラー) の場合は次の広告に切り替えない
		if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) return;

		// インクリメント開始
		incrementBannerPriority();
		// 広告ロード
		loadBannerAd();
	}

	// ネイティブ広告
	@Override
	public void onAdLoaded(NativeAdUnit adUnit) {
		mAdActive = true;
		mShowBAd = true;
		// A native load also requests an interstitial directly on its unit, which ignores the call
		// while busy or already loaded.
		mInterstitialAdUnit.loadAd(mConsentInfo.isPersonalizedAd());
	}

	@Override
	public void onAdFailedToLoad(NativeAdUnit adUnit, int errorCode) {
		// エラーコード2 (ネットワークエラー) の場合は次の広告に切り替えない
		if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) return;

		// インクリメント開始
		incrementBannerPriority();
		// 広告ロード
		loadBannerAd();
	}

	// インタースティシャル広告
	@Override
	public void onAdShown(InterstitialAdUnit adUnit) {
	}
	@Override
	public void onAdLoaded(InterstitialAdUnit adUnit) {
	}
	@Override
	public void onAdFailedToLoad(InterstitialAdUnit adUnit, int errorCode) {
	}

	//====================================================================
	// 機内モード判定
	//====================================================================
	@SuppressLint("NewApi")
	private boolean isAirPlaneMode(Context context) {
		// Settings.GlobalはKitKat以降でのみ参照
		if (EmuEnvironment.isKitkatOrLater()) {
			// Reads the global airplane-mode setting and treats a missing value as off.
			return Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		else {
			// Earlier versions always report that airplane mode is off.
			return false;
		}
	}

	//====================================================================
	// ネットワーク接続チェック
	//====================================================================
	private boolean isNetworkConnected(Context context) {
		boolean isConnected = false;

		ConnectivityManager connMng = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is treated as not connected.
		NetworkInfo networkInfo = connMng.getActiveNetworkInfo();

		if (networkInfo != null) {
			isConnected = networkInfo.isConnected();
		}

		return isConnected;
	}

	//====================================================================
	// 規制判定
	//====================================================================
	// 機内モードでネットワーク接続規制
	public boolean isRestrictionEnabled(Context context) {
		// 広告非対応プラットフォームの場合
		if (!EmuEnvironment.isAdSupportedPlatform(context)) return false;

		// KitKat以前の場合
		if (!EmuEnvironment.isKitkatOrLater()) return false;

		// Example: airplane mode on with Wi-Fi still connected gives false, while airplane mode on
		// with no network gives true.
		return (isAirPlaneMode(context) && !isNetworkConnected(context));
	}
}
