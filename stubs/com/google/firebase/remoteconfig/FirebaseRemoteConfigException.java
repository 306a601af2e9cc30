// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here): no server is reached, so every value is static.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {
    public FirebaseRemoteConfigException(String message) {
        super(message);
    }
}
