// Stand-in for Google Mobile Ads (an ad service, not rebuilt): it never has an ad to show, so every
// load reports "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Reports no fill to the listener, later on the main thread as the real SDK would.
     */
    public void loadAd(AdRequest request) {
        // The result is always a failure with no request made, unlike the real AdView, which may
        // report a loaded ad.
        post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
