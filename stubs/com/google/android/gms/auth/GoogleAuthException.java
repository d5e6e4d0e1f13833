// Stand-in for play-services-auth's token errors (a sign-in service, not run here): the failure
// GoogleAuthUtil.getToken reports; GoogleAccountCredential catches it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
