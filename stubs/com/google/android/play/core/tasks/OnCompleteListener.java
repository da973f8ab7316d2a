/*
 * Stand-in for Play Core's task completion listener (see ReviewManagerFactory).
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
