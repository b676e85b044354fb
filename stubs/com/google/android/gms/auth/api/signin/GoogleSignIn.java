// Stand-in for Google Sign-In's GoogleSignIn: makes clients and remembers the signed-in
// account on the device (the app's SharedPreferences), as Play services keeps it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {
    private static final String PREFS = "google_sign_in";
    private static final String KEY_ACCOUNT = "account";

    // The app's context, for the sign-in answer, which arrives without one.
    private static Context appContext;

    private GoogleSignIn() {
    }

    /**
     * Unlike Google Sign-In, this keeps the app context, which remember needs.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = prefs(context).getString(KEY_ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    static GoogleSignInAccount remember(String name) {
        if (appContext == null) {
            throw new IllegalStateException("No GoogleSignInClient was made");
        }
        prefs(appContext).edit().putString(KEY_ACCOUNT, name).apply();
        return new GoogleSignInAccount(name);
    }

    static void forget(Context context) {
        prefs(context).edit().remove(KEY_ACCOUNT).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
