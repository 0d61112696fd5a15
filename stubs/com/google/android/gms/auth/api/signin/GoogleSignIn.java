// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which no registry serves: only the members this app calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * There are no Google accounts here: nobody is signed in, no access is ever granted, and a
 * permission request only logs.
 */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return false;
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          GoogleSignInOptionsExtension extension) {
        Log.d("GoogleSignIn", "requestPermissions: no Google account in this build");
    }
}
