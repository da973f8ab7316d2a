package lib3c.android.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * A base activity to forward shortcut keys to action broadcast
 */
public class lib3c_settings_activity extends Activity {
    /**
     * Forwards the launching intent's action and extras to the receiver as a broadcast, then
     * finishes. An intent without an action only finishes.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // this does not matter as we're going to finish() right after we send the broadcast
        moveTaskToBack(true);
        // request a window without a title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Get the intent that started this activity
        Intent in = getIntent();
        String action = in.getAction();
        if (action != null) {
            Intent intent = new Intent(getApplicationContext(), lib3c_settings_receiver.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(in);
            intent.setAction(action);
            sendBroadcast(intent);
        }

        finish();
    }
}
