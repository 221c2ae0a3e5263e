// Stand-in for Firebase Performance's FirebasePerfUrlConnection (fails at run time here): no monitoring, the connection is handed back unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object aConnection) {
        return aConnection;
    }
}
