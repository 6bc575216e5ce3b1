// Stand-in for Play services' GoogleAuthUtil (Play services are not rebuilt): no sign-in service
// is asked; an account that is on the device gets a token for the scope, made from the account's
// name and the scope; any other name is refused as Play services refuses it.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "stand-in." + Integer.toHexString((accountName + ' ' + scope).hashCode());
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    /** Tokens are not kept, so there is nothing to drop. */
    public static void invalidateToken(Context context, String token) {
    }
}
