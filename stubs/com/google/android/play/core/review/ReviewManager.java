// Stand-in for Play Core's ReviewManager: the in-app review flow. Requesting it gives a
// ReviewInfo; launching it completes successfully, as Play does whether or not a review
// dialog was shown.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null) {
            return new Task<>(null, new IllegalArgumentException("No ReviewInfo"));
        }
        return new Task<>(null, null);
    }
}
