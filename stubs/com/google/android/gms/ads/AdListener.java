// Stand-in for Google Mobile Ads (an ad service, not rebuilt): it never has an ad to show, so every
// load reports "no fill".
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
