// Stand-in for Google Sign-In's GoogleSignInAccount: the one player of the stand-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
