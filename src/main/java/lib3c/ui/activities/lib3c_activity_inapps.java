/*
 * A title-less activity that shows an in-app prompt built from the "in-app" intent extra and
 * closes itself once that prompt ends. onCreate shows a SortPermissionHelper dialog when the
 * helper reports a pro ID, and otherwise shows a plain message. A dismissal, a purchase result or
 * any activity result each lead to finish, which turns off the closing animation.
 */
package lib3c.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.core.LicenseCheck;
import app.core.SplitCompatInstaller;
import app.core.UiHelper;
import app.core.SortPermissionHelper;
import app.core.ResultCallback6;

public class lib3c_activity_inapps extends Activity implements DialogInterface.OnDismissListener, ResultCallback6 {

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(UiHelper.withAppLocale(newBase));
        UiHelper.refreshLocale(this);
        SplitCompatInstaller.installSplits(this);
    }

    @Override
    public final void onResult(boolean purchased) {
        finish();
    }

    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean initialized = LicenseCheck.initialized;
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
    
	@Override
	public final void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing 0,0 here suppresses the transition into this activity.
        overridePendingTransition(0,0);

        super.onCreate(savedInstanceState);

        String message = getIntent().getStringExtra("in-app");
        
        // Only this branch attaches a dismiss listener. The message path hands the activity to
        // LicenseCheck with no listener set here.
        if (LicenseCheck.createInAppsHelper().getProID() != null) {
            final SortPermissionHelper inappshelper = new SortPermissionHelper(this, message);
            inappshelper.setOnDismissListener(this);
            inappshelper.show();
        } else LicenseCheck.showMessage(this, message);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so pending purchase messages are checked again each time the
        // activity returns to the front.
        UiHelper.showPendingPurchaseMessages(this);
    }
}
