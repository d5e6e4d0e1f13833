// Stand-in for Google Sign-In (a sign-in service, not run here): the sign-in intent opens the
// stand-in SignInActivity, which signs in the device's first Google account; the result intent is
// turned into a real GoogleSignInAccount for that account's e-mail.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignIn {

    /**
     * How long a sign-in holds, in seconds.
     */
    private static final long SIGN_IN_VALIDITY = 3600;

    private GoogleSignIn() {
    }

    /**
     * The stand-in signs in the device's first Google account whatever the options ask, so they
     * are not read.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /**
     * The signed-in account when data carries SignInActivity.EXTRA_EMAIL; else an ApiException,
     * SIGN_IN_REQUIRED with no data, RESULT_CANCELED with data but no account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        String email = data.getStringExtra(SignInActivity.EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        try {
            // The keys the account's JSON factory reads; the e-mail also names the account.
            JSONObject json = new JSONObject();
            json.put("email", email);
            json.put("obfuscatedIdentifier", email);
            json.put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + SIGN_IN_VALIDITY));
            json.put("grantedScopes", new JSONArray());
            return Tasks.forResult(GoogleSignInAccount.zaa(json.toString()));
        } catch (JSONException e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, e.getMessage())));
        }
    }
}
