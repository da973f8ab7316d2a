/*
 * Handles an update callback by starting BackgroundTask with code 5, this handler and the context,
 * run in parallel.
 */
package lib3c.ui;

import android.content.Context;

import app.core.BackgroundTask;
import app.core.UpdateHandler;

public class lib3c_updated implements UpdateHandler {
	@Override
	public void onUpdate(Context context) {
		new BackgroundTask(5, this, context).executeParallel();
	}
}
