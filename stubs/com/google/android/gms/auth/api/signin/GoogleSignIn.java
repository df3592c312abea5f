// Stand-in for Google Sign-In (GoogleSignIn) so that the app runs without the real service.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Signs in with the account set by the code playing the phone's part (setTestAccount): the
 * result of the sign-in intent, whatever data comes back, is that account, which then stays
 * signed in until GoogleSignInClient.signOut. With no account set, the sign-in fails with
 * status 12501 (cancelled by the user).
 */
public final class GoogleSignIn {

    private static GoogleSignInAccount testAccount;
    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    /** The account the next sign-ins return; null for none. */
    public static void setTestAccount(GoogleSignInAccount account) {
        testAccount = account;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (testAccount == null) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        signedIn = testAccount;
        return Tasks.forResult(testAccount);
    }
}
