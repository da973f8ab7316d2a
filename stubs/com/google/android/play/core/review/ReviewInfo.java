/*
 * Stand-in for Play Core's ReviewInfo (see ReviewManagerFactory).
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
