// Stand-in for Google Sign-In's GoogleSignInClient: silent sign-in succeeds only while an
// account is remembered on the device (after the sign-in screen, until sign-out).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            return new Task<>(null, new Exception("4: Sign in required"));
        }
        return new Task<>(account, null);
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    /**
     * Done at once here; Google Sign-In signs out asynchronously.
     */
    public Task<Void> signOut() {
        GoogleSignIn.forget(activity);
        return new Task<>(null, null);
    }
}
