// Stand-in for the Google Mobile Ads SDK (AdMob), which serves ads from Google's servers (see README, stubs/).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Each load fills with a new ad unless a test's own call has set no fill; showing one watches it to the end. */
public class RewardedAd {
    private static final int ERROR_CODE_NO_FILL = 3;
    private static boolean noFill;

    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd() {
    }

    /** Test switch: loads fail with no fill while this is on. */
    public static void setNoFill(boolean on) {
        noFill = on;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        if (noFill) {
            loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill for " + adUnitId));
        } else {
            // Both callbacks run inside load, where the SDK loads over the network and calls back
            // later.
            loadCallback.onAdLoaded(new RewardedAd());
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // With no callback set, this throws NullPointerException, while the SDK shows an ad
        // without one.
        fullScreenContentCallback.onAdShowedFullScreenContent();
        fullScreenContentCallback.onAdImpression();
        rewardListener.onUserEarnedReward(new RewardItem());
        fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}
