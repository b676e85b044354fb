// Stand-in for Google UMP's UserMessagingPlatform: hands out the consent information and
// consent forms. A form can be loaded once consent info has been updated; the privacy
// options form can be shown once privacy options are required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        if (getConsentInformation(context).getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
            failureListener.onConsentFormLoadFailure(new FormError("Consent info has not been updated."));
            return;
        }
        successListener.onConsentFormLoadSuccess(new ConsentForm());
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener dismissedListener) {
        ConsentInformation consentInformation = getConsentInformation(activity);
        if (consentInformation.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            dismissedListener.onConsentFormDismissed(new FormError("Privacy options form is not required."));
            return;
        }
        new ConsentForm().show(activity, dismissedListener);
    }
}
