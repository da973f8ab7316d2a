package app.core;

import android.widget.ScrollView;

import ccc71.nm.R;
import lib3c.notifications.activities.lib3c_download_packs;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.settings.prefs.lib3c_switch_preference;
import lib3c.ui.widgets.lib3c_switch_button;

/**
 * Work posted to a Handler or a view to run a little later, chosen by kind.
 */
public final class DelayedAction implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
                ((DnsFragment) target).loadDnsData();
                break;
            case 11: {
                // The pack rows are laid out now: restore the scroll position saved before reload.
                lib3c_download_packs activity = ((NotificationPacksTask) target).activity;
                ScrollView sv_list = activity.findViewById(R.id.sv_list);
                if (sv_list != null) {
                    sv_list.scrollTo(0, activity.scrollPosition);
                }
                break;
            }
            case 12:
            case 13:
                // The ad view removed on the configuration change is loaded again.
                ConsentState.loadAds((android.app.Activity) target);
                break;
            case 16: {
                lib3c_ui_settings activity = (lib3c_ui_settings) target;
                if (activity == null || activity.isFinishing()) {
                    break;
                }
                if (LicenseCheck.createInAppsHelper().isSubscribeModel()) {
                    new SubscriptionLoadingDialog(activity, null).show();
                } else {
                    new SortPermissionHelper(activity, null).show();
                }
                break;
            }
            case 17: {
                lib3c_switch_preference pref = (lib3c_switch_preference) target;
                if (pref.switchWidget != null) {
                    pref.switchWidget.setOnCheckedChangeListener(null);
                    pref.switchWidget.setChecked(pref.isChecked());
                    pref.switchWidget.setOnCheckedChangeListener(pref);
                }
                break;
            }
            case 18:
                ((lib3c_switch_button) target).updateTrack();
                break;
        }
    }
}
