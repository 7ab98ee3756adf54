// Stand-in for Google Mobile Ads (an ad service, not rebuilt): it never has an ad to show, so every
// load reports "no fill" with this error.
package com.google.android.gms.ads;

/**
 * This carries no code, message or domain, unlike the real LoadAdError.
 */
public class LoadAdError {
}
