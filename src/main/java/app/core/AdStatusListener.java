/*
 * Callback contract with start, integer progress and finish notifications.
 */
package app.core;

public interface AdStatusListener {

	    void onStart();

	    void onProgress(int progress);

	    void onFinish();
	}
