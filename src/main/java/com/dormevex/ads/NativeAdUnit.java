/*
 * Loads one native ad, either app-install or content, and shows it inside an AdFrameLayout. The
 * instance acts as the AdLoader's ad-type listener and as its failure listener, so results come
 * back through the overridden callbacks. On success the matching refresh method inflates a layout
 * chosen by the frame's height in dp, fills in the ad's assets and replaces whatever the frame
 * held. It then reports to the Callback. mBusy blocks a second load until the current one succeeds
 * or fails.
 */
package com.dormevex.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import gba.emulator.games.R;

import java.util.List;

public class NativeAdUnit extends AdListener
    implements NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener{

    /**
     * Supplied by the owner: it gives the test device IDs for each request and hears about each
     * load result, together with the unit that produced it.
     */
    public interface Callback {
        String[] getTestDevices();
        void onAdLoaded(NativeAdUnit unit);
        void onAdFailedToLoad(NativeAdUnit unit, int errorCode);
    }

    /**
     * Must be non-null before any load, because both the request builder and the listener
     * callbacks call it without a check.
     */
    private Callback mCallback = null;

    private Context mContext;
    /**
     * Both ad unit IDs must be set for any load to start, even though each load uses only one of
     * them.
     */
    private String mAdUnitIdAppInst = null;
    private String mAdUnitIdContent = null;
    private AdFrameLayout mParentFrame = null;
    private LayoutInflater mInflater = null;

    /**
     * Set to true on the first successful load of either ad type and never reset in this class.
     */
    private boolean mShow = false;
    /**
     * True from the moment a load is started until the SDK reports success or failure.
     */
    private boolean mBusy = false;

    /**
     * Leaves both IDs null, so both load methods return without doing anything, and setVisibility
     * ignores the missing frame.
     */
    public NativeAdUnit() {
    }

    public NativeAdUnit(String adUnitIdAppInst, String adUnitIdContent, AdFrameLayout parentFrame, Activity context, Callback callback) {
        mAdUnitIdAppInst = adUnitIdAppInst;
        mAdUnitIdContent = adUnitIdContent;
        mParentFrame = parentFrame;
        mCallback = callback;
        mContext = context;
        // The inflater comes from the Activity, so the inflated ad views use that Activity's
        // theme.
        mInflater = context.getLayoutInflater();
    }

    public boolean getShow() {
        return mShow;
    }

    /**
     * Requires getTestDevices() to return a non-null array, since for-each over null throws. An
     * empty array just adds no test devices.
     */
    private AdRequest getAdRequest(boolean allowPersonalizedAds) {
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String testDevice : mCallback.getTestDevices()) {
            builder.addTestDevice(testDevice);
        }
        if (!allowPersonalizedAds) {
            // request non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    /**
     * Silently does nothing when either ID is missing or a load is already pending. The caller
     * learns the outcome only through the Callback.
     */
    private void loadAd(Context context, boolean isContentAd, boolean allowPersonalizedAds) {

        if (mAdUnitIdAppInst == null || mAdUnitIdContent == null) {
            return;
        }
        if (mBusy) {
            return;
        }

        // The same object is registered for the chosen ad type and as the AdListener. A content
        // load therefore ends in onContentAdLoaded or onAdFailedToLoad, and an app-install load in
        // onAppInstallAdLoaded or onAdFailedToLoad.
        AdLoader.Builder builder = new AdLoader.Builder(
            context, (isContentAd ? mAdUnitIdContent : mAdUnitIdAppInst));
        if (isContentAd) {
            builder.forContentAd(this);
        }
        else {
            builder.forAppInstallAd(this);
        }
        builder.withAdListener(this);

        // Video assets start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(2)
                .build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.build();

        // Set just before the request goes out, so a load call made while this one is waiting
        // returns at the busy check.
        mBusy = true;

        adLoader.loadAd(getAdRequest(allowPersonalizedAds));
    }

    /**
     * Both public load methods use the Activity context stored by the constructor.
     */
    public void loadAppInstallAd(boolean allowPersonalizedAds) {
        loadAd(mContext, false, allowPersonalizedAds);
    }

    public void loadContentAd(boolean allowPersonalizedAds) {
        loadAd(mContext, true, allowPersonalizedAds);
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        // mBusy is cleared before the view is rebuilt and the owner notified, so the owner can
        // start another load from inside onAdLoaded.
        mShow = true;
        mBusy = false;
        refreshAppInstallAdView(nativeAppInstallAd);
        mCallback.onAdLoaded(this);
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        mShow = true;
        mBusy = false;
        refreshContentAdView(nativeContentAd);
        mCallback.onAdLoaded(this);
    }

    /**
     * Clears mBusy so a retry can start, but leaves mShow and any ad already in the frame
     * untouched.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        mBusy = false;
        mCallback.onAdFailedToLoad(this, errorCode);
    }

    private void refreshAppInstallAdView(NativeAppInstallAd nativeAd) {

        int id;
        // Only 32, 50 and 90 dp have their own layouts. Any other height, for example 60, falls
        // through to the 50 dp layout.
        switch (mParentFrame.getHeightDp()) {
            case 32:
                id = R.layout.nad_app_install32;
                break;
            case 50:
                id = R.layout.nad_app_install50;
                break;
            case 90:
                id = R.layout.nad_app_install90;
                break;
            default:
                id = R.layout.nad_app_install50;
                break;
        }
        // Inflated without a parent; it is attached to the frame only after every asset has been
        // set.
        NativeAppInstallAdView adView =
            (NativeAppInstallAdView)mInflater.inflate(id, null);

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        // Only some of the layouts contain a body view, so the body is filled in only when the
        // view exists.
        if (adView.findViewById(R.id.appinstall_body) != null) {
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            // Hidden at first because whether it fits depends on how the headline wraps, which is
            // only known after layout.
            adView.getBodyView().setVisibility(View.INVISIBLE);

            // show the body only when the headline fits in a single line
            adView.getHeadlineView().post(new Runnable() {
                @Override
                public void run() {
                    // The posted task runs after the view has been laid out. If there is still no
                    // Layout, the body simply stays hidden.
                    Layout l = ((TextView) adView.getHeadlineView()).getLayout();
                    if (l != null) {
                        int lineCount = l.getLineCount();
                        if (lineCount < 2) {
                            adView.getBodyView().setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
        // Removing the old children first means the frame only ever holds the latest ad.
        mParentFrame.removeAllViews();
        mParentFrame.addView(adView);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeAd the object containing the ad's assets
     */
    private void refreshContentAdView(NativeContentAd nativeAd) {

        int id;
        // Uses the same height-to-layout rule as the app-install view, with 50 dp as the fallback.
        switch (mParentFrame.getHeightDp()) {
            case 32:
                id = R.layout.nad_content32;
                break;
            case 50:
                id = R.layout.nad_content50;
                break;
            case 90:
                id = R.layout.nad_content90;
                break;
            default:
                id = R.layout.nad_content50;
                break;
        }
        NativeContentAdView adView =
                (NativeContentAdView)mInflater.inflate(id, null);

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        // At 32 dp the image slot shows the advertiser logo, made invisible when the ad has none.
        // Taller layouts use the same slot for the main image.
        if (mParentFrame.getHeightDp() == 32) {
            adView.setLogoView(adView.findViewById(R.id.contentad_image));

            NativeAd.Image logoImage = nativeAd.getLogo();
            if (logoImage == null) {
                adView.getLogoView().setVisibility(View.INVISIBLE);
            }
            else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }
        }
        else {
            adView.setImageView(adView.findViewById(R.id.contentad_image));

            // Only the first image is shown. With an empty list the slot keeps whatever the layout
            // gives it.
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
        mParentFrame.removeAllViews();
        mParentFrame.addView(adView);
    }

    /**
     * Hides or shows the whole frame, not just the ad inside it. Does nothing when the unit was
     * built without a frame.
     */
    public void setVisibility(int visibility) {
        if (mParentFrame != null) {
            mParentFrame.setVisibility(visibility);
        }
    }
}
