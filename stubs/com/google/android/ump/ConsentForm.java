// Stand-in for Google UMP's ConsentForm: a dialog that asks the user for consent; either answer
// is a decision, so once it is dismissed consent is obtained.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        new AlertDialog.Builder(activity)
                .setMessage("May we use your data to show you personalised ads?")
                .setPositiveButton("Consent", null)
                .setNegativeButton("Do not consent", null)
                .setOnDismissListener(dialog -> {
                    new ConsentInformation(activity).setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
                    dismissedListener.onConsentFormDismissed(null);
                })
                .show();
    }
}
