/*
 * Decides whether a paid feature is unlocked and, when it is not, shows the matching purchase UI.
 * isUnlocked checks the app signature, then the pro license, then per-feature flags. The checks
 * differ between the subscription model and the one-off purchase model. When access is denied, it
 * opens a dialog if the context is an Activity and otherwise launches lib3c_activity_inapps. The
 * dialog side lists all in-app IDs and routes a tapped row either to a URL or to a license
 * message.
 */
package app.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import ccc71.nm.R;

import lib3c.ui.activities.lib3c_activity_inapps;

public final class SortPermissionHelper extends AppDialog implements AdapterView.OnItemClickListener {
    public final Activity activity;
    public final String productId;
    public final boolean withStoreUrl;
    public final boolean extraFlag;

    public SortPermissionHelper(Activity activity2, String productId2) {
        this(activity2, productId2, true, false);
    }

    public SortPermissionHelper(Activity activity2, String productId2, boolean withStoreUrl3, boolean extraFlag4) {
        super(activity2);
        this.activity = activity2;
        this.productId = productId2;
        this.withStoreUrl = withStoreUrl3;
        this.extraFlag = extraFlag4;
        requestWindowFeature(1);
        setContentView(R.layout.lib3c_inapp);
    }

    @Override
    public final void show() {
        super.show();

        String[] permissions = LicenseCheck.createInAppsHelper().getAllIDs();

        String s = null;

        // The store link is offered only when requested, a pro product ID exists and the user is
        // not already pro licensed. It is built by appending the pro ID to the store-URL string.
        if (withStoreUrl && LicenseCheck.createInAppsHelper().getProID() != null && !LicenseCheck.isProLicensed(activity)) {
            s = activity.getString(R.string.text_store_url) + LicenseCheck.createInAppsHelper().getProID();
        }

        LicenseCheck.requestPermissions(activity, permissions, new InAppListCallback(this, permissions, s));
    }

    /**
     * Every denied path returns false after opening some UI, so callers must not open their own
     * prompt on false. A failed signature check returns false without showing anything.
     */
    public static boolean isUnlocked(Context context, String permissionName) {
        if (!CommonUtils.verifySignature(context)) {
            return false;
        }
        if (LicenseCheck.isProLicensed(context)) {
            return true;
        }
        if (LicenseCheck.createInAppsHelper().isSubscribeModel()) {
            // Under the subscription model, an active weekly or monthly all-features flag unlocks
            // every permission name before the specific name is checked.
            if (LicenseCheck.isFeatureEnabled(context, "enable_all_weekly", true) || LicenseCheck.isFeatureEnabled(context, "enable_all_monthly", true)) {
                return true;
            }
            if (LicenseCheck.isFeatureEnabled(context, permissionName, true)) {
                return true;
            }
            if (context instanceof Activity) {
                new SubscriptionLoadingDialog((Activity) context, permissionName).show();
                return false;
            }
            Intent intent = new Intent(context, lib3c_activity_inapps.class);
            intent.addFlags(268435456);
            intent.putExtra("in-app", permissionName);
            try {
                // A TileService caller on API 24+ must launch through startActivityAndCollapse so
                // the quick-settings panel closes. On API 34+ the PendingIntent overload is used
                // instead of the Intent overload.
                if (Build.VERSION.SDK_INT >= 24 && (context instanceof TileService)) {
                    if (AppHelper.isSdkAtLeast(34)) {
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 1140850688);
                        ((TileService) context).startActivityAndCollapse(pendingIntent);
                    } else {
                        ((TileService) context).startActivityAndCollapse(intent);
                    }
                } else {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                // A launch failure is only logged, and the method still returns false.
                Log.e("3c.ui", "Failed to start activity (and collapse)", e);
            }
        } else {
            if (LicenseCheck.isFeatureEnabled(context, permissionName, true)) {
                return true;
            }
            if (context instanceof Activity) {
                // Without a pro product ID there is nothing for the dialog to offer, so a plain
                // license message for this permission is shown instead.
                if (LicenseCheck.createInAppsHelper().getProID() != null) {
                    new SortPermissionHelper((Activity) context, permissionName).show();
                    return false;
                }

                LicenseCheck.showMessage((Activity) context, permissionName);

                return false;
            }


            Intent intent = new Intent(context, lib3c_activity_inapps.class);
            intent.addFlags(268435456);
            intent.putExtra("in-app", permissionName);
            try {
                if (Build.VERSION.SDK_INT >= 24 && (context instanceof TileService)) {
                    if (AppHelper.isSdkAtLeast(34)) {
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 1140850688);
                        ((TileService) context).startActivityAndCollapse(pendingIntent);
                    } else {
                        ((TileService) context).startActivityAndCollapse(intent);
                    }
                } else {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                Log.e("3c.ui", "Failed to start activity (and collapse)", e);
            }
        }
        return false;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View child, int position, long id) {
        // Each row's tag carries its action: text containing "//" is opened as a URL, and any
        // other text is passed to showMessage as a permission name. Rows with no tag are ignored
        // and leave the dialog open.
        String url = (String) child.getTag();
        if (url == null) {
            return;
        }
        if (url.contains("//")) {
            UiHelper.openUrl(getContext(), url);
        } else {
            LicenseCheck.showMessage(activity, url);
        }
        dismiss();
    }
}
