/*
 * Invisible activity that, when started with the lib3c_widgets_update action, refreshes every
 * widget on a background task and then closes itself. Any other action does nothing and finishes.
 */
package lib3c.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.core.BackgroundTask4;

public class lib3c_widgets_activity extends Activity {

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);

        moveTaskToBack(true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Retrieve the action from the intent
        Intent intent = getIntent();

        String action = intent.getAction();
        if ("lib3c_widgets_update".equals(action)) {
            new BackgroundTask4<Void, Void, Void>(){
                final Context ctx;
                {
                    // The application context is captured because the activity finishes straight
                    // away and may be gone before the background work runs.
                    ctx = getApplicationContext();
                }

                @Override
                public Void doInBackground(Void... arg0) {
                    lib3c_widget_base.updateWidgets(ctx, null, false, false, false);
                    return null;
                }

                @Override
                public void onPostExecute(Void meh) {}
            }.executeUI();
        }
        // Runs without waiting for the update task.
        finish();
    }
}
