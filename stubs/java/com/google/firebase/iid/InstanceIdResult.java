// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): a push token needs
// Google's servers and the served versions are AndroidX-only.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
