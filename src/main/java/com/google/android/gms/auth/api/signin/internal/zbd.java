/*
 * Implements the sign-in API's result lookup by passing the intent unchanged to zbm.zbd and
 * returning whatever that gives back.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class zbd implements GoogleSignInApi {
    @Override
    public final GoogleSignInResult getSignInResultFromIntent(Intent intent) {
        return zbm.zbd(intent);
    }
}
