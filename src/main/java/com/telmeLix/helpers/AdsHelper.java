package com.telmeLix.helpers;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.telmeLix.AdsActivity;

/**
 * Holds the app-wide ad state once the ads SDK is set up; made by the home screen, released when
 * it is destroyed.
 */
public class AdsHelper {

    private static AdsHelper instance;

    public AdsHelper(AdsActivity activity) {
        // The newest helper becomes the shared one. getInstance returns null before the first one
        // is made and after release.
        instance = this;
    }

    public static AdsHelper getInstance() {
        return instance;
    }

    /**
     * Shows the app-open ad once loaded; either way the activity hears of it, closed or failed.
     */
    public void loadAppOpen(AdsActivity host, String adUnitId) {
        // Each call makes its own request and shows its own ad. Nothing loaded is kept for later.
        AppOpenAd.load(host, adUnitId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                ad.show(host);
                host.onInterstitialClosed(adUnitId);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                host.onInterstitialFailed(adUnitId);
            }
        });
    }

    public void release() {
        instance = null;
    }
}
