// Stand-in for Google Mobile Ads (an ad service, not rebuilt): it never has an ad to show, so every
// load reports "no fill".
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
