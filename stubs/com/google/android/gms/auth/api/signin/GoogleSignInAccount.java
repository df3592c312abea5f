// Stand-in for Google Sign-In (GoogleSignInAccount) so that the app runs without the real service.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id, idToken, givenName, familyName, email;

    public GoogleSignInAccount(String id, String idToken, String givenName, String familyName, String email) {
        this.id = id;
        this.idToken = idToken;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    /**
     * This returns the token even without requestIdToken, whereas the real class then gives null.
     */
    public String getIdToken() {
        return idToken;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }
}
