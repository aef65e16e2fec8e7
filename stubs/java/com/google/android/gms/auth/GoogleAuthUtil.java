// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth), which is
// not served. A token is issued only for a "com.google" account that AccountManager holds; it is
// "ya29." + the URL-safe Base64 of the account name, so the server stand-in can tell whose it is.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;

public final class GoogleAuthUtil {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // The scope is ignored here, unlike the real call.
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return "ya29." + Base64.encodeToString(accountName.getBytes("UTF-8"),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
