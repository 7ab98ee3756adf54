/*
 * Loads three kinds of Google Mobile Ads ads, each with its unit id from a string resource. The
 * banner and native ad are requested directly, and the app-open ad goes through AdsHelper. Each
 * result is handed to an empty hook that a subclass overrides to use it.
 */
package com.telmeLix;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.telmeLix.helpers.AdsHelper;

/**
 * Base of the app's screens that show ads: loads the banner, the native ad and the app-open ad,
 * and reports each through an overridable callback.
 */
public class AdsActivity extends AppCompatActivity {

    public void initBanner() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.banner_id));
        // Only a successful load is passed on; no failure callback is overridden, so a failed
        // banner reaches no hook.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onBannerLoaded(adView);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void initNative() {
        // Every native ad this loader delivers is passed to onNativeLoaded.
        new AdLoader.Builder(this, getString(R.string.native_id))
                .forNativeAd(this::onNativeLoaded)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Needs the AdsHelper made first; the result reaches onInterstitialClosed or
     * onInterstitialFailed.
     */
    public void initAppOpen() {
        AdsHelper.getInstance().loadAppOpen(this, getString(R.string.app_open_id));
    }

    /**
     * Builds only a headline TextView. Its size is 18 sp when large is true and 14 sp otherwise.
     */
    public android.view.View populateUnifiedNativeAdView(NativeAd nativeAd, boolean large) {
        TextView headline = new TextView(this);
        headline.setText(nativeAd.getHeadline());
        headline.setTextSize(large ? 18 : 14);
        return headline;
    }

    /**
     * Does nothing here; a subclass decides where the loaded banner goes.
     */
    public void onBannerLoaded(AdView adView) {
    }

    public void onNativeLoaded(NativeAd nativeAd) {
    }

    public void onInterstitialClosed(String interstitialId) {
    }

    public void onInterstitialFailed(String interstitialId) {
    }
}
