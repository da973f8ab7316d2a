/*
 * Base dialog activity that removes the window title bar before normal creation runs.
 */
package app.core;

import android.os.Bundle;
import android.view.Window;

public abstract class NoTitleDialogActivity extends DialogActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate because window features must be requested before any
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
