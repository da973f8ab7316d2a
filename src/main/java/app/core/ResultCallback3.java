package app.core;

/**
 * Callback that receives a single integer result.
 */
public interface ResultCallback3 {
    void onResult(int i);
}
