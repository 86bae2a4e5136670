// Stand-in for the Google Mobile Ads SDK (AdMob), which serves ads from Google's servers (see README, stubs/).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
