package app.core;

import android.content.Context;

/**
 * Screen state callbacks; the background methods run first and the post methods follow once that
 * work is done.
 */
public interface ScreenListener {
	/**
	 * Process screen off event
	 *
	 * @param context context
	 */
	void backgroundScreenOff(Context context);

	/**
	 * Process screen on event
	 *
	 * @param context context
	 */
	void backgroundScreenOn(Context context);

	/**
	 * Process screen off event after background processing
	 *
	 * @param context context
	 */
	void postScreenOff(Context context);

	/**
	 * Process screen on event after background processing
	 *
	 * @param context context
	 */
	void postScreenOn(Context context);
}
