// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth is not served here): the sign-in Intent has no Google UI behind it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public void signOut() {
        GoogleSignIn.lastAccount = null;
    }
}
