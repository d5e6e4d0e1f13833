// Stand-in for play-services-auth's token errors (a sign-in service, not run here): a token
// failure the user can mend through the intent it carries; GoogleAccountCredential catches it.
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
