// Stand-in for the Facebook SDK (LoginManager) so that the app runs without the real service.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

/**
 * Signs in with the account set by the code playing the phone's part (setTestAccount); with no
 * account set, the login is cancelled, as when the user closes the Facebook dialog.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private AccessToken testAccount;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The account the next logins sign in with; null for none. */
    public void setTestAccount(AccessToken account) {
        testAccount = account;
    }

    public void logIn(FacebookCallback<LoginResult> callback) {
        if (testAccount == null) {
            callback.onCancel();
            return;
        }
        AccessToken.setCurrentAccessToken(testAccount);
        callback.onSuccess(new LoginResult(testAccount));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
