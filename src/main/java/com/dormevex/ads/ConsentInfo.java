/*
 * Drives the Consent SDK flow for one activity. requestConsentInfoUpdate asks the SDK for the
 * user's status. onConsentInfoUpdated stores that status and then either reports success to the
 * listener or loads a consent form, and the form callbacks report the user's final choice. The
 * status is cached in mStatus, while a shared-preferences flag records across restarts that an
 * update has succeeded. After destroy drops the activity and listener, preference reads report not
 * updated, and no form is built or shown.
 */
package com.dormevex.ads;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentInfo extends ConsentFormListener implements ConsentInfoUpdateListener {
	// パブリッシャーの情報
	static final String[] PUBLISHER_IDS = {"pub-0000000000000000"};
	static final String PRIVACY_POLICY_URL = "https://policy.example/privacy-policy";

	// プリファレンス
	static final String PREF_CONSENT_INFO_UPDATED = "consent_info_updated";

	private Activity	mParentActivity = null;
	private ConsentInformation mConsentInfoInst = null;
	private ConsentForm mForm = null;
	private ConsentInfoListener	mInfoListener = null;
	private ConsentStatus mStatus = ConsentStatus.UNKNOWN;

	ConsentInfo(Activity activity) {
		mParentActivity = activity;
		mConsentInfoInst = ConsentInformation.getInstance(mParentActivity);
		mStatus = mConsentInfoInst.getConsentStatus();
	}

	// 同意情報ダイアログの更新
	public boolean requestConsentInfoUpdate(ConsentInfoListener listener) {
		mInfoListener = listener;

		// Skips the SDK round trip when an earlier update succeeded and consent still holds.
		if (isConsentInfoUpdated() && isAdConsented()) {
			// 同意情報ダイアログの更新完了済みで、広告送信に同意されている場合
			return false;
		}

		mConsentInfoInst.requestConsentInfoUpdate(PUBLISHER_IDS, this);

		// Returns true only when the status cached so far is UNKNOWN; the SDK answers later
		// through onConsentInfoUpdated or onFailedToUpdateConsentInfo.
		return (mStatus == ConsentStatus.UNKNOWN);
	}

	public void destroy() {
		mParentActivity = null;
		mInfoListener = null;
	}

	// 同意確認フォームの表示
	private void showConsentForm() {
		URL privacyUrl = null;
		try {
			privacyUrl = new URL(PRIVACY_POLICY_URL);
		} catch (MalformedURLException ex) {
		}

		// 親アクティビティのコンテキストを持っていない場合
		if (mParentActivity == null) return;

		mForm = new ConsentForm.Builder(mParentActivity, privacyUrl)
			.withListener(this)
			.withPersonalizedAdsOption()
			.withAdFreeOption()
			.build();
		// Loading is asynchronous; onConsentFormLoaded shows the form once it is ready.
		mForm.load();
	}

	// 広告の送信に同意しているかどうか
	public boolean isAdConsented() {
		// 同意情報更新フラグ
		if (!isConsentInfoUpdated()) return false;

		// EEA (European Economic Area) またはその可能性がある場合
		if (mConsentInfoInst.isRequestLocationInEeaOrUnknown()) {
			// 回答せず
			if (mStatus == ConsentStatus.UNKNOWN) return false;
		}

		// Outside the EEA, or with any answered status inside it, consent counts as given once an
		// update has been recorded.
		return true;
	}

	// 完全広告でよいかどうかをチェックします
	public boolean isPersonalizedAd() {
		// EEA外であれば完全広告
		if (!mConsentInfoInst.isRequestLocationInEeaOrUnknown()) return true;

		// EEA内では完全広告に同意している場合のみ
		return mStatus == ConsentStatus.PERSONALIZED;
	}

	// 同意情報の更新完了
	@Override
	public void onConsentInfoUpdated(ConsentStatus consentStatus) {
		// The preference flag is written before isAdConsented runs, so the check below already
		// sees it as set.
		mStatus = consentStatus;
		setConsentInfoUpdated(true);

		if (isAdConsented()) {
			// 広告送信同意済みの場合
			if (mInfoListener != null) mInfoListener.onConsentInfoUpdated();
		}
		else {
			// 未同意の場合
			showConsentForm();
		}
	}

	@Override
	public void onFailedToUpdateConsentInfo(String errorDescription) {
		if (mInfoListener != null) mInfoListener.onConsentInfoFailed();
	}

	// 同意情報ダイアログのロード完了
	@Override
	public void onConsentFormLoaded() {
		// mForm is assigned in showConsentForm before load, so it is non-null when this fires.
		if (mParentActivity != null) mForm.show();
	}

	@Override
	public void onConsentFormError(String errorDescription) {
		if (mInfoListener != null) mInfoListener.onConsentInfoFailed();
	}

	// 同意情報ダイアログのオープン
	@Override
	public void onConsentFormOpened() {
	}

	// 同意情報ダイアログのクローズ
	@Override
	public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
		// Example: closing the form with the ad-free option calls onConsentInfoUseAdFree;
		// otherwise the listener hears onConsentInfoUpdated, whichever status was picked.
		mStatus = consentStatus;
		if (mInfoListener != null) {
			if (userPrefersAdFree) {
				mInfoListener.onConsentInfoUseAdFree();
			}
			else {
				mInfoListener.onConsentInfoUpdated();
			}
		}
	}

	// 同意情報更新フラグ
	private boolean isConsentInfoUpdated() {
		// 親アクティビティのコンテキストを持っていない場合
		if (mParentActivity == null) return false;

		return PreferenceManager
				.getDefaultSharedPreferences(mParentActivity)
				.getBoolean(PREF_CONSENT_INFO_UPDATED, false);
	}

	private void setConsentInfoUpdated(boolean updated) {
		// 親アクティビティのコンテキストを持っていない場合
		if (mParentActivity == null) return;

		// commit writes synchronously, so the flag is stored before the next read.
		PreferenceManager
				.getDefaultSharedPreferences(mParentActivity)
				.edit()
				.putBoolean(PREF_CONSENT_INFO_UPDATED, updated)
				.commit();
	}

	/**
	 * Receives the outcome: updated means ads may load, ad-free means the user chose the ad-free
	 * option, and failed covers both update errors and form errors.
	 */
	public interface ConsentInfoListener {
		void onConsentInfoUpdated();
		void onConsentInfoUseAdFree();
		void onConsentInfoFailed();
	}
}
