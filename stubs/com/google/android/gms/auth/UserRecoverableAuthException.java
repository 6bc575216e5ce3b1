// Stand-in for Play services' UserRecoverableAuthException (Play services are not rebuilt): a
// refusal that the user can resolve in the window its intent opens. The token stand-in never
// raises it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
