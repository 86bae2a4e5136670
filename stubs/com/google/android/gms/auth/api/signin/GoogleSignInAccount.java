// Stand-in for Google Sign-In of Google Play services, which shows Google's sign-in screen (see README, stubs/).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    public String getEmail() {
        return data.getStringExtra(GoogleSignIn.EXTRA_EMAIL);
    }

    public String getIdToken() {
        // Returns any token extra present, unlike Play services, which gives null unless the
        // options asked for an ID token.
        return data.getStringExtra(GoogleSignIn.EXTRA_ID_TOKEN);
    }

    public String getId() {
        return data.getStringExtra(GoogleSignIn.EXTRA_ID);
    }

    public String getDisplayName() {
        return data.getStringExtra(GoogleSignIn.EXTRA_DISPLAY_NAME);
    }

    public Uri getPhotoUrl() {
        String photoUrl = data.getStringExtra(GoogleSignIn.EXTRA_PHOTO_URL);
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
