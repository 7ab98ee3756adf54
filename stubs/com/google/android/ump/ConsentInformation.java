// Stand-in for Google's User Messaging Platform (consent SDK): consent is not required here.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private boolean updated;

    /**
     * Consent is not required in this stand-in, so the update succeeds at once.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        updated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /**
     * False until an update runs in this process; the real SDK also remembers consent from earlier
     * launches.
     */
    public boolean canRequestAds() {
        return updated;
    }
}
