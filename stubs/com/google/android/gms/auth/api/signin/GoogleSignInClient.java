// Stand-in for Google Sign-In of Google Play services, which shows Google's sign-in screen (see README, stubs/).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** The action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    /** The stand-in keeps no session, so signing out always succeeds. */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
