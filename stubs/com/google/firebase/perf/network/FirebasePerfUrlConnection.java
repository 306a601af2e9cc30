// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served here):
// it measures nothing and hands the connection back unchanged.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
