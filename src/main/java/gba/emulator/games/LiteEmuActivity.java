/*
 * Ad-supported emulator screen built on GbaActivity that hands lifecycle, menu and key events to a
 * LiteVersionHelper. That helper shows banners and interstitials, and it blocks cheats,
 * fast-forward and state loading while getShowAd is false. mVersionHelper exists only between
 * createControls and destroyControls, and onCreate uses it, so it relies on createControls having
 * run first. On resume an interstitial goes through two phases: first a non-cancelable wait
 * dialog, then a delayed call that shows the ad and dismisses the dialog. onActivityResult clears
 * the request flag, so returning from other screens skips the ad.
 */
package gba.emulator.games;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dormevex.ads.ConsentInfo;
import com.dormevex.ads.LiteVersionHelper;
import com.dormevex.common.EmuEnvironment;
import com.dormevex.engine.EmuEngine;

public class LiteEmuActivity extends GbaActivity {
    private LiteVersionHelper mVersionHelper = null;
    private String mRomNameExt = "";
    /**
     * Starts false, so the first onResume after creation never shows an interstitial; onResume
     * sets it true afterwards and onActivityResult may clear it again.
     */
    private boolean mRequestShowInterstitialAd = false;
    private ProgressDialog mWaitDialog = null;
    /**
     * True only between onResume and onPause; the delayed interstitial call checks it.
     */
    private boolean mActive = false;
    /**
     * Minimum gap between two interstitials, 60000 ms.
     */
    private static final long IAD_LASTSHOW_INTERVAL = 1000 * 60; // ms
    /**
     * Minimum time since the last pause before a resume ad, 10000 ms.
     */
    private static final long IAD_INACTIVE_INTERVAL = 1000 * 10; // ms
    /**
     * Zero, so the first 60-second check always passes, because the current time is far beyond one
     * minute.
     */
    private long mIAdLastShowTime = 0;
    private long mIAdLastPaused = 0;

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);

        switch (msg.what) {
            // A message id of -1 opens the helper's license error dialog.
            case -1:
                mVersionHelper.showLicenseErrorDlg();
                break;

            // Needs nothing here beyond what the superclass does with the message.
            case LiteVersionHelper.HANDLER_ID_SHOWMSG:
                break;

            case LiteVersionHelper.HANDLER_ID_CLOSE:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void createControls() {
        super.createControls();

        // The helper gets mHandler, so the messages it posts come back through onHandleMessage.
        mVersionHelper = new LiteVersionHelper(this, mHandler, EmuDef.MARKET_URI);
        mWaitDialog = new ProgressDialog(this);
        mWaitDialog.setMessage(getString(R.string.msg_main_lite_loading_ads));
        // Not cancelable, so it blocks input until showWaitDialog(false) dismisses it.
        mWaitDialog.setCancelable(false);
    }

    @Override
    protected void destroyControls() {
        super.destroyControls();
        // Once these are null, the null checks in onDestroy, showWaitDialog and the delayed and
        // consent callbacks skip work after teardown.
        mVersionHelper = null;
        mWaitDialog = null;
    }

    /**
     * No default network gives a null NetworkInfo, and the resulting exception is caught and
     * reported as false.
     */
    protected boolean isNetworkConnected() {
        try {
            ConnectivityManager connMng =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = connMng.getActiveNetworkInfo();
            return activeNet.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    //----------------------------------------------
    // Activity events
    //----------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mVersionHelper must already exist here, and only createControls creates it.
        mVersionHelper.onCreate();
        mRomNameExt = EmuEngine.getROMNameExt();

        if (mVersionHelper.isRestrictionEnabled(this)) {
            mLayout.setRestrictionEnabled(true);
            Toast.makeText(this, getString(R.string.msg_main_lite_restriction), Toast.LENGTH_LONG).show();
        }

        requestConsentInfoUpdate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the banner after rotation or other configuration changes.
        mVersionHelper.resetBannerAd();
    }

    @Override
    public void onDestroy() {
        if (mVersionHelper != null) {
            // The interstitial shows only on a user-initiated exit, and it shows before the helper
            // is destroyed.
            if (mExitByUser) {
                mVersionHelper.showInterstitialAd();
            }
            mVersionHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            mVersionHelper.loadBannerAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mVersionHelper.onPause();
        mActive = false;
        // Pause timestamp used by the 10-second inactivity check on the next resume.
        mIAdLastPaused = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVersionHelper.onResume();
        mActive = true;
        // onActivityResult runs before onResume, so its setting of the flag decides this resume.
        // Setting true afterwards arms the next resume.
        if (mRequestShowInterstitialAd) {
            showInterstitialAdForResume(true);
        }
        mRequestShowInterstitialAd = true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret = super.onPrepareOptionsMenu(menu);

        if (EmuEnvironment.isHoneycombOrLater()) {
            // At Honeycomb or later, add the purchase item and move the exit item after it.
            menu.removeItem(R.id.menu_main_exit);
            // Removing both items first keeps them from piling up, since this runs each time the
            // menu is prepared.
            menu.removeItem(R.string.menu_purchase);
            menu.add(0, R.string.menu_purchase, 0, R.string.menu_purchase);
            menu.add(0, R.id.menu_main_exit, 0, R.string.menu_main_exit);
        }

        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_main_cheat:
            case R.id.menu_main_fastforward:
            case R.id.menu_main_load_state:
                // Returning true consumes the selection, so the superclass never runs the action.
                if (!mVersionHelper.getShowAd()) {
                    mVersionHelper.showNoticeDlg();
                    return true;
                }
                break;

            case R.string.menu_purchase:
                // Falls through to the superclass after opening the market.
                mVersionHelper.showMarket();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    //----------------------------------------------
    // onActivityResult
    //----------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the ROM picker, request 3 or the cheat list keeps the resume ad. Any other
        // request suppresses it.
        switch (requestCode) {
            case REQUEST_OPEN_ROM:
            case 3:
            case REQUEST_CHEAT:
                mRequestShowInterstitialAd = true;
                break;

            default:
                mRequestShowInterstitialAd = false;
                break;
        }
    }

    //----------------------------------------------
    // onKey*
    //----------------------------------------------
    @Override
    protected boolean startEmulation() {
        if (mVersionHelper.getShowInterstitialAd()) {
            // Don't start emulation while the interstitial ad is to be shown.
            return false;
        }

        return super.startEmulation();
    }

    @Override
    protected void onKeyQuickLoad() {
        // Same gate as the menu items: a notice instead of the quick load.
        if (!mVersionHelper.getShowAd()) {
            mVersionHelper.showNoticeDlg();
        } else {
            super.onKeyQuickLoad();
        }
    }

    @Override
    protected void onKeyFastForward() {
        if (!mVersionHelper.getShowAd()) {
            mVersionHelper.showNoticeDlg();
        } else {
            super.onKeyFastForward();
        }
    }

    /**
     * With true, it checks readiness and timing, shows the wait dialog and reschedules itself with
     * false. With false, it shows the ad and clears the dialog.
     */
    protected void showInterstitialAdForResume(boolean showWaitDialog) {
        if (showWaitDialog) {
            // An ad that isn't loaded only starts a load, so this resume shows nothing.
            if (!mVersionHelper.isInterstitialAdLoaded()) {
                // InterstitialAd is not ready yet, so load it.
                mVersionHelper.loadInterstitialAd();
                return;
            }

            // Show nothing if time span from the last show is less than 1 min.
            long t = System.currentTimeMillis();
            if ((t - mIAdLastShowTime) < IAD_LASTSHOW_INTERVAL) {
                return;
            }
            // Example: a pause 5000 ms ago gives 5000 < 10000 and returns, so brief interruptions
            // bring no ad.
            if (t - mIAdLastPaused < IAD_INACTIVE_INTERVAL) {
                return;
            }

            showWaitDialog(true);

            // Show the interstitial ad in a second.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Second phase, run on the handler 1000 ms later.
                    LiteEmuActivity.this.showInterstitialAdForResume(false);
                }
            }, 1000);
        } else {
            // Show interstitialAd, only when the application is active.
            if (mActive && mVersionHelper != null) {
                mVersionHelper.showInterstitialAd();
                // Set current time as the timestamp.
                mIAdLastShowTime = System.currentTimeMillis();
            }

            showWaitDialog(false);
        }
    }

    private void showWaitDialog(boolean show) {
        // Null after destroyControls, so calls after teardown do nothing.
        if (mWaitDialog == null) {
            return;
        }

        if (show) {
            // Show wait-dialog to block user input.
            mWaitDialog.show();
        } else {
            // dismiss runs only when the dialog is actually shown.
            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
        }
    }

    private void requestConsentInfoUpdate() {
        // The return value tells whether the helper is showing a consent dialog.
        boolean dialogShowing = mVersionHelper.requestConsentInfoUpdate(new ConsentInfo.ConsentInfoListener() {
            @Override
            public void onConsentInfoUpdated() {
                showWaitDialog(false);
                if (mVersionHelper != null) {
                    mVersionHelper.loadInterstitialAd();
                }
            }

            @Override
            public void onConsentInfoUseAdFree() {
                if (mVersionHelper != null) {
                    mVersionHelper.showMarket();
                }
                showWaitDialog(false);

                // Choosing ad-free opens the market and closes this activity.
                finish();
            }

            @Override
            public void onConsentInfoFailed() {
                showWaitDialog(false);
                if (mVersionHelper != null) {
                    mVersionHelper.loadInterstitialAd();
                }
            }
        });
        if (dialogShowing) {
            // The wait dialog stays until one of the three callbacks dismisses it.
            showWaitDialog(true);
        } else {
            // No consent dialog, so the interstitial starts loading at once.
            mVersionHelper.loadInterstitialAd();
        }
    }
}
