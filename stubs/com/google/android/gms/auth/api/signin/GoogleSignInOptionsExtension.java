// Stand-in for Google Sign-In's GoogleSignInOptionsExtension (com.google.android.gms:play-services-auth).
package com.google.android.gms.auth.api.signin;

public interface GoogleSignInOptionsExtension {
}
