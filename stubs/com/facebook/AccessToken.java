// Stand-in for the Facebook SDK (AccessToken) so that the app runs without the real service.
package com.facebook;

/**
 * The token of a Facebook account. The stand-in also keeps the account's profile here, which
 * GraphRequest.newMeRequest answers from. No expiry: a token stays valid until LoginManager.logOut.
 */
public class AccessToken {

    private static AccessToken current;

    final String userId, firstName, lastName, email;
    private final String token;

    public AccessToken(String userId, String token, String firstName, String lastName, String email) {
        this.userId = userId;
        this.token = token;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return false;
    }
}
