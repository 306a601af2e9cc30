// Stand-in for Firebase Performance's URL connection instrumentation (com.google.firebase:firebase-perf,
// not served here). Only the member adcore's HttpRequestTask calls; no traces are recorded, so the
// connection is handed back as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
