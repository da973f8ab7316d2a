/*
 * Deferred action that starts an activity for result, and does nothing when no intent was given.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

public final class StartActivityTask extends DeferredAction {


    public final Intent intent;
    public final Activity activity;
    public final int requestCode;


    public StartActivityTask(Activity activity, Intent intent) {
        this.intent = intent;
        this.activity = activity;
        // The fixed code 2 is the request code the activity gets back with the result.
        this.requestCode = 2;
    }

    @Override
    public final void execute() {
        Intent intent = this.intent;
        if (intent != null) {
            this.activity.startActivityForResult(intent, this.requestCode);
        }
    }
}
