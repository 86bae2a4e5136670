// Stand-in for Google Sign-In of Google Play services, which shows Google's sign-in screen (see README, stubs/).
package com.google.android.gms.auth.api.signin;

/** The stand-in's sign-in screen always hands back the account's email, so options change nothing. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
