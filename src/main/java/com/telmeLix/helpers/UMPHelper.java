package com.telmeLix.helpers;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Runs the consent (GDPR) flow before any ad is requested, then hands back whether ads may be
 * requested.
 */
public class UMPHelper {

    public static final UMPHelper INSTANCE = new UMPHelper();

    /**
     * Called once the consent flow has ended, whatever its outcome.
     */
    public interface ConsentCallback {
        Void onConsentResult(boolean canRequestAds);
    }

    private UMPHelper() {
    }

    public void setupGDPRConsent(Activity activity, int userAge, String testDeviceHashedId, ConsentCallback callback) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(userAge < 16)
                .build();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Both the success and the error path end in the callback with canRequestAds. A failed
        // update or a form error does not by itself refuse ads.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                        formError -> callback.onConsentResult(consentInformation.canRequestAds())),
                requestError -> callback.onConsentResult(consentInformation.canRequestAds()));
    }
}
