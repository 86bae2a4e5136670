// Stand-in for the Play In-App Review library, which asks the Play Store for its review dialog (see README, stubs/).
package com.google.android.play.core.review;

/** One prepared review flow, handed to launchReviewFlow. */
public class ReviewInfo {
    ReviewInfo() {
    }
}
