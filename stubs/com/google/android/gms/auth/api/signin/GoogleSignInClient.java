// Stand-in for Google Sign-In (GoogleSignInClient) so that the app runs without the real service.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /** No activity answers it: its result goes back to the caller's onActivityResult. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }
}
