// Stand-in for Google Sign-In (GoogleSignInClient) so that the app runs without the real service.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /** No activity answers it: its result goes back to the caller's onActivityResult. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public void signOut() {
        GoogleSignIn.signedIn = null;
    }
}
