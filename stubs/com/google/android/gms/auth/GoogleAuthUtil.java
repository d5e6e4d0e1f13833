// Stand-in for play-services-auth's GoogleAuthUtil (a sign-in service, not run here): the OAuth2
// token that GoogleAccountCredential puts on each request. The token is made from the account
// and the scope, "standin:<account name>:<scope>", for a Google account on the device; other
// names fail as the service would.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return "standin:" + accountName + ":" + scope;
            }
        }
        throw new GoogleAuthException("BadUsername: no Google account " + accountName + " on the device");
    }

    /**
     * Tokens are made afresh on each getToken, none is kept, so there is nothing to drop.
     */
    public static void clearToken(Context context, String token) {
    }
}
