/*
 * A title-less activity that requests the single permission named by the "permission" intent
 * extra, passing the "message" extra as a resource id. It finishes as soon as any result arrives.
 * Locale setup on attach and the animation-free finish match the in-app activity in this package.
 */
package lib3c.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import app.core.DrawableUtils;
import app.core.SplitCompatInstaller;
import app.core.UiHelper;

public class lib3c_activity_permission extends Activity {

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(UiHelper.withAppLocale(newBase));
        UiHelper.refreshLocale(this);
        SplitCompatInstaller.installSplits(this);
    }

    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0,0);

        super.onCreate(savedInstanceState);

        // Request code 100 is fixed. A missing "message" extra becomes 0.
        DrawableUtils.requestPermissions(this, new String[]{getIntent().getStringExtra("permission")},
                                        getIntent().getIntExtra("message", 0), 100);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Finishes whatever requestCode or grant result arrives, so a denied request also closes
        // the activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
