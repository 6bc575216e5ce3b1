// Stand-in for Play services' GoogleAuthException (Play services are not rebuilt): a token
// request that was refused.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
