/*
 * Stand-in for Play Core's in-app review (served by no registry this build can reach). This host
 * has no Play Store: a review request fails at once, as the library does when the store is
 * missing, so no review is ever shown.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(null, new ReviewException("Play Store app is either not installed or not the official version"));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<>(null, null);
            }
        };
    }
}
