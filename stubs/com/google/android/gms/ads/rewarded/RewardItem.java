// Stand-in for the Google Mobile Ads SDK (AdMob), which serves ads from Google's servers (see README, stubs/).
package com.google.android.gms.ads.rewarded;

/** The reward that a watched ad gives; the plug-in reads nothing of it. */
public class RewardItem {
    RewardItem() {
    }
}
