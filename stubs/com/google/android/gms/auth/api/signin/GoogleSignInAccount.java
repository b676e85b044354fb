// Stand-in for Google Sign-In's GoogleSignInAccount: the account the player signed in with.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }
}
