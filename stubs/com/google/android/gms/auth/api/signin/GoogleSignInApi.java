// Stand-in for Google Sign-In's GoogleSignInApi: reads the Intent the sign-in screen
// answers with (it comes back to the activity's onActivityResult). The screen names the
// signed-in account in the String extra "googleSignInAccount"; an answer without it is a
// cancelled sign-in, and no answer at all (null) gives no result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final int SUCCESS = 0;
    private static final int SIGN_IN_CANCELLED = 12501;

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String name = data.getStringExtra(EXTRA_ACCOUNT);
        if (name == null || name.isEmpty()) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, null));
        }
        return new GoogleSignInResult(GoogleSignIn.remember(name), new Status(SUCCESS, null));
    }
}
