// Stand-in for the Google Mobile Ads SDK (AdMob), which serves ads from Google's servers (see README, stubs/).
package com.google.android.gms.ads;

/** The stand-in takes no targeting or ad-content settings, so this carries none. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
