package app.core;

import android.app.Activity;

/**
 * Confirmation of a permission rationale: on OK the permissions are requested, and the result
 * comes back to the activity under reqCode.
 */
public final class PermissionRequestListener implements ResultCallback6 {
    public final String[] permissions;
    public final int reqCode;
    public final Activity activity;

    public PermissionRequestListener(String[] permissions, int reqCode, Activity activity) {
        this.permissions = permissions;
        this.reqCode = reqCode;
        this.activity = activity;
    }

    @Override
    public void onResult(boolean ok) {
        if (ok && !activity.isFinishing()) activity.requestPermissions(permissions, reqCode);
    }
}
