/*
 * Single-method callback that receives one boolean outcome.
 */
package app.core;

public interface ResultCallback6 {
    public void onResult(boolean result);
}
