// Stand-in for Firebase Instance ID (InstanceIdResult) so that the app runs without the real service.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
