// Stand-in for Google Sign-In (GoogleSignInOptions) so that the app runs without the real service.
package com.google.android.gms.auth.api.signin;

/** The stand-in's accounts always carry their id token and email, so the options hold nothing. */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
