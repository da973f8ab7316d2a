/*
 * Shared result callback in which kind selects one of three behaviours for the target object. Kind
 * 0 shows the open-backup button of an AppActionsDialog only when the result succeeded with a
 * non-empty FileHandle array. Kind 1 stores a picked document URI on a FileChooserDialog and
 * selects it on success. Any other kind continues the ads consent flow of an AdsRemovalListener.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ccc71.nm.R;

import lib3c.ads.AdsEnabler;

public final class ResultHandler extends PermissionCallback {

    public final int kind;
    public final Object target;


    public ResultHandler(Object host, int i) {
        this.kind = i;
        this.target = host;
    }

    @Override
    public final void onResult(Object data, boolean flag) {
        Uri uri = null;
        Uri data2 = null;
        switch (this.kind) {
            case 0:
                AppActionsDialog appActionsDialog = (AppActionsDialog) this.target;
                View findViewById = appActionsDialog.findViewById(R.id.button_open_backup);
                if (findViewById != null) {
                    // A false flag hides the button before the array is read, so data is not
                    // inspected in that case.
                    if (!flag || ((FileHandle[]) data).length == 0)
                        findViewById.setVisibility(8);
                    else
                        findViewById.setVisibility(0);
                    appActionsDialog.requestLayout();
                    break;
                }
                break;
            case 1:
                if (data instanceof Intent) {
                    data2 = ((Intent) data).getData();
                }
                // Only an Intent whose data URI has a path counts; otherwise the earlier
                // selectedFile is kept.
                if (data2 != null && data2.getPath() != null) {
                    uri = data2;
                }
                if (uri != null) {
                    FileChooserDialog fileChooserDialog = (FileChooserDialog) this.target;
                    fileChooserDialog.selectedFile = new DocumentFileWrapper(uri.toString());
                }
                // On success, selectFile runs even when no new URI arrived, and then it uses the
                // earlier selection.
                if (flag) {
                    FileChooserDialog fileChooserDialog2 = (FileChooserDialog) this.target;
                    fileChooserDialog2.selectFile(fileChooserDialog2.selectedFile);
                    break;
                }
                break;

            default:
                AdsRemovalListener adsRemovalListener = (AdsRemovalListener) this.target;
                boolean b = ConsentState.hasFullConsent(adsRemovalListener.context);
                Context context = adsRemovalListener.context;
                // With full consent, ads become non-personalized unless partial consent is also
                // present, and ad setup then finishes.
                if (b) {
                    AdsEnabler.nonPersonalized = !ConsentState.hasPartialConsent(context);
                    ((HostActivity) adsRemovalListener.host).finishAdsInit();
                } else if (flag) {
                    // When flag is set, consent is asked for again unless both the ads-removal
                    // feature is enabled and the pro license is present.
                    if (!LicenseCheck.isFeatureEnabled((Activity) ((HostActivity) adsRemovalListener.host), LicenseCheck.createInAppsHelper().getAdsRemovalID(), true) || !LicenseCheck.isProLicensed((Context) ((HostActivity) adsRemovalListener.host))) {
                        UiHelper.requestConsent((HostActivity) adsRemovalListener.host, context, true);
                    }
                } else {
                    // Without the flag, the ads-removal unlock state is checked and its result is
                    // not used.
                    SortPermissionHelper.isUnlocked((Activity) ((HostActivity) adsRemovalListener.host), LicenseCheck.createInAppsHelper().getAdsRemovalID());
                }
                break;
        }
    }
}
