// Stand-in for the Google Mobile Ads SDK (AdMob), which serves ads from Google's servers (see README, stubs/).
package com.google.android.gms.ads.initialization;

/** The stand-in has no mediation adapters to report on. */
public class InitializationStatus {
}
