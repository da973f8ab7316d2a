/*
 * Single-method callback that receives the ResponseInfo for a purchase.
 */
package app.core;

public interface ResultListener {
    void onResult(ResponseInfo purchase);
}
