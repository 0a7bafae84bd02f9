/*
 * Stand-in for Google Play services, a host program on the device with sign-in, games and ad
 * services behind it; none is here. Nobody is signed in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Task<GoogleSignInAccount> silentSignIn() {
        return new Task<GoogleSignInAccount>(false, null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        return new Task<Void>(true, null);
    }
}
