/*
 * Stand-in for Play Core's review failure (see ReviewManagerFactory); it reports itself to the log.
 */
package com.google.android.play.core.review;

import android.util.Log;

import app.core.ErrorCallback;

public class ReviewException extends Exception implements ErrorCallback {
    public ReviewException(String message) {
        super(message);
    }

    @Override
    public void onError() {
        Log.w("ReviewManager", "Review flow not available", this);
    }
}
