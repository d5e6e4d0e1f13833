// Stand-in for Google Sign-In (a sign-in service, not run here): the sign-in screen. With no
// Google service to ask, it signs in the device's first account of type "com.google"
// (AccountManager): it finishes at once with RESULT_OK and that account's name, its e-mail, in
// EXTRA_EMAIL, or with RESULT_CANCELED when the device has no such account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;

public class SignInActivity extends Activity {

    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_EMAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        if (accounts.length > 0) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, accounts[0].name));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
