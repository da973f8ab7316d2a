package app.core;

import androidx.preference.Preference;


import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Opens the colour picker on a colour preference, starting from the colour the kind stands for:
 * 0 send, 1 receive, 2 overlay outline, 3 overlay text, 4 user, 5 system, 6 kernel, 7 usage.
 */
public final class ActionClickListener2 implements Preference.OnPreferenceClickListener {
    public final lib3c_ui_settings settings;
    public final IntResultCallback callback;
    public final int kind;

    public ActionClickListener2(lib3c_ui_settings settings, IntResultCallback callback, int kind) {
        this.settings = settings;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        int color;
        switch (kind) {
            case 0:
                color = CommonUtils.getSendColor(settings);
                break;
            case 1:
                color = CommonUtils.getReceiveColor(settings);
                break;
            case 2:
                color = WidgetHelper.getOutlineColor(settings);
                break;
            case 3:
                color = WidgetHelper.getTextColor(settings);
                break;
            case 4:
                color = AppHelper.getUserColor();
                break;
            case 5:
                color = AppHelper.getSystemColor();
                break;
            case 6:
                color = AppHelper.getKernelColor();
                break;
            default:
                color = AppHelper.getUsageColor();
                break;
        }
        new ColorPickerDialog(settings, callback, color).show();
        return true;
    }
}
