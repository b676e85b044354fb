// Stand-in for Google UMP's ConsentInformation: the user's consent, kept on the device in
// the app's SharedPreferences. Unknown until consent info has been updated, then required
// until a consent form has been shown and dismissed, then obtained (ads may be requested).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String PREFS_NAME = "ump_consent";
    private static final String KEY_CONSENT_STATUS = "consent_status";

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public int getConsentStatus() {
        return prefs.getInt(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    /**
     * Any known status, NOT_REQUIRED included, gives REQUIRED here, unlike UMP, where its server
     * decides.
     */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (getConsentStatus() == ConsentStatus.UNKNOWN) {
            return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
        return PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Ignores the activity and parameters and never fails: an unknown status just becomes
     * REQUIRED, unlike UMP, which asks its server and may call the failure listener.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        if (getConsentStatus() == ConsentStatus.UNKNOWN) {
            setConsentStatus(ConsentStatus.REQUIRED);
        }
        successListener.onConsentInfoUpdateSuccess();
    }

    void setConsentStatus(int status) {
        prefs.edit().putInt(KEY_CONSENT_STATUS, status).apply();
    }
}
