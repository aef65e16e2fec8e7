// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth),
// which is not served; see GoogleAuthUtil.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
