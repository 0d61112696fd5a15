// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth): never handed out here.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private GoogleSignInAccount() {
    }
}
