/*
 * Runs one of three jobs on a background thread, chosen by mode, and finishes that job in
 * onPostExecute on the same target. Mode 0 reads four DNS system properties through a shell
 * command and fills the empty Wi-Fi or mobile entries of a DnsFragment's settings, then refreshes
 * the fields. Mode 1 checks for root and may then ask a NetworkDetailsFragment's activity for
 * usage access. Every other mode reloads the overlay widget settings into
 * lib3c_overlay_widget_service, then creates or rebuilds its overlay window and restarts its
 * timer. The changed flag carries the background result over to onPostExecute.
 */
package app.core;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import ccc71.nm.R;

import java.util.ArrayList;

import lib3c.lib3c_root;
import lib3c.overlay.widget.service.lib3c_overlay_widget_service;
import lib3c.service.screen.lib3c_screen_receiver;
import lib3c.widgets.data.lib3c_data_empty;
import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;

public final class WorkTask extends BackgroundTask4<Void, Void, Void> {
    /**
     * 0 selects DNS, 1 the root check, and any other value the overlay widget.
     */
    public final int mode;
    /**
     * Cast per mode to DnsFragment, NetworkDetailsFragment or lib3c_overlay_widget_service. A
     * target of the wrong type fails with ClassCastException in both phases.
     */
    public final ComponentCallbacks target;
    /**
     * Written only in doInBackground and read in onPostExecute. It means DNS entries were filled,
     * root is present, or the overlay's alignment or row layout changed.
     */
    public boolean changed;


    public WorkTask(ComponentCallbacks target, int mode) {

        this.mode = mode;
        this.target = target;

        this.changed = false;
    }

    /**
     * Always uses mode 1, so the fragment is only treated as the root check of the running connections tab.
     */
    public WorkTask(NetworkDetailsFragment fragment) {
        this.mode = 1;
        this.target = fragment;
    }


    @Override
    public final Void doInBackground(final Void... params) {
        switch (this.mode) {
            case 0: {
                ShellCommand mShellCmd = new ShellCommand(
                    "getprop dhcp.wlan0.dns1\ngetprop dhcp.wlan0.dns2\ngetprop net.rmnet0.dns1\ngetprop net.rmnet0.dns2\n",
                    false
                );
                // Blocks this background thread until the command finishes or the limit of 15000
                // passed here runs out.
                mShellCmd.runAndWait(15000);
                final ArrayList out;

                // Only the list reference is taken under the output lock. The list is read
                // afterwards without it.
                synchronized (mShellCmd.output) {
                    out = mShellCmd.output;
                }
                // With fewer than four output lines, no setting is touched and changed stays
                // false.
                if (out.size() >= 4) {
                    String prop = (String) out.get(0);
                    final DnsFragment df = (DnsFragment) this.target;
                    final DnsPreferences pref = df.dnsSettings;
                    // Wi-Fi entries are filled only when both stored values sum to zero, so
                    // addresses already set are kept. A null line leaves its entry as it was, yet
                    // changed is still set.
                    if ((DnsPreferences.sum(pref.wifiDns) == 0 && DnsPreferences.sum(pref.wifiDnsAlt) == 0)) {
                        if (prop != null) {
                            pref.wifiDns = DnsPreferences.parse(prop);
                        }
                        prop = (String) out.get(1);
                        if (prop != null) {
                            pref.wifiDnsAlt = DnsPreferences.parse(prop);
                        }
                        this.changed = true;
                    }
                    if (DnsPreferences.sum(pref.mobileDns) == 0 && DnsPreferences.sum(pref.mobileDnsAlt) == 0) {
                        prop = (String) out.get(2);
                        if (prop != null) {
                            pref.mobileDns = DnsPreferences.parse(prop);
                        }
                        prop = (String) out.get(3);
                        if (prop != null) {
                            pref.mobileDnsAlt = DnsPreferences.parse(prop);
                        }
                        this.changed = true;
                    }
                }
                break;
            }
            case 1: {
                // Here changed holds whether root is available, which onPostExecute uses to decide
                // on the usage-access prompt.
                this.changed = lib3c_root.hasRoot();
                break;
            }
            default: {
                final lib3c_overlay_widget_service the_service = (lib3c_overlay_widget_service) this.target;
                // One config built from the service's data sources is shared by all nine slot
                // lookups below.
                final lib3c_widget_config config = new lib3c_widget_config(the_service.dataSources);

                int value;
                // Only top-left falls back to a resource default, and every other slot falls back
                // to "-1". A non-numeric stored value makes parseInt throw and ends the task,
                // except at top-right and bottom-right, where it becomes 0.
                value = Integer.parseInt(AppHelper.getPreferences().readString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_TOP_LEFT), the_service.getString(lib3c.widgets.R.string.prefs_widget_top_left_default), false));
                the_service.topLeftData = lib3c_widget_data.getWidgetData(the_service, config, value);
                value = Integer.parseInt(AppHelper.getPreferences().readString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_TOP_CENTER), "-1", false));
                the_service.topCenterData = lib3c_widget_data.getWidgetData(the_service, config, value);
                try {
                    value = Integer.parseInt(AppHelper.getPreferences().readString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_TOP_RIGHT), "-1", false));
                } catch (final Exception e) {
                    value = 0;
                }
                the_service.topRightData = lib3c_widget_data.getWidgetData(the_service, config, value);
                // A row is visible when at least one of its three slots resolves to something
                // other than lib3c_data_empty.
                the_service.topVisible = !(the_service.topLeftData instanceof lib3c_data_empty) || !(the_service.topCenterData instanceof lib3c_data_empty) || !(the_service.topRightData instanceof lib3c_data_empty);

                value = Integer.parseInt(AppHelper.getPreferences().readString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_BOTTOM_LEFT), "-1", false));
                the_service.bottomLeftData = lib3c_widget_data.getWidgetData(the_service, config, value);
                value = Integer.parseInt(AppHelper.getPreferences().readString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_BOTTOM_CENTER), "-1", false));
                the_service.bottomCenterData = lib3c_widget_data.getWidgetData(the_service, config, value);
                try {
                    value = Integer.parseInt(AppHelper.getPreferences().readString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_BOTTOM_RIGHT), "-1", false));
                } catch (final Exception e) {
                    value = 0;
                }
                the_service.bottomRightData = lib3c_widget_data.getWidgetData(the_service, config, value);
                the_service.bottomVisible = !(the_service.bottomLeftData instanceof lib3c_data_empty) || !(the_service.bottomCenterData instanceof lib3c_data_empty) || !(the_service.bottomRightData instanceof lib3c_data_empty);

                // The second and third lines follow the same three-slot pattern, without the
                // fallback to 0.
                value = Integer.parseInt(AppHelper.getPreferences().readString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_LINE2_LEFT), "-1", false));
                the_service.line2LeftData = lib3c_widget_data.getWidgetData(the_service, config, value);
                value = Integer.parseInt(AppHelper.getPreferences().readString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_LINE2_CENTER), "-1", false));
                the_service.line2CenterData = lib3c_widget_data.getWidgetData(the_service, config, value);
                value = Integer.parseInt(AppHelper.getPreferences().readString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_LINE2_RIGHT), "-1", false));
                the_service.line2RightData = lib3c_widget_data.getWidgetData(the_service, config, value);
                the_service.line2Visible = !(the_service.line2LeftData instanceof lib3c_data_empty) || !(the_service.line2CenterData instanceof lib3c_data_empty) || !(the_service.line2RightData instanceof lib3c_data_empty);

                value = Integer.parseInt(AppHelper.getPreferences().readString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_LINE3_LEFT), "-1", false));
                the_service.line3LeftData = lib3c_widget_data.getWidgetData(the_service, config, value);
                value = Integer.parseInt(AppHelper.getPreferences().readString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_LINE3_CENTER), "-1", false));
                the_service.line3CenterData = lib3c_widget_data.getWidgetData(the_service, config, value);
                value = Integer.parseInt(AppHelper.getPreferences().readString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_LINE3_RIGHT), "-1", false));
                the_service.line3RightData = lib3c_widget_data.getWidgetData(the_service, config, value);
                the_service.line3Visible = !(the_service.line3LeftData instanceof lib3c_data_empty) || !(the_service.line3CenterData instanceof lib3c_data_empty) || !(the_service.line3RightData instanceof lib3c_data_empty);

                // Colour and font size come from WidgetHelper rather than being read from
                // preferences here.
                the_service.textColor = WidgetHelper.getTextColor(the_service);
                the_service.outlineColor = WidgetHelper.getOutlineColor(the_service);
                the_service.textSize = WidgetHelper.getFontSize(the_service);

                the_service.showIcons = AppHelper.getPreferences().getBoolean(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_SHOW_ICONS), true);
                the_service.horizontalPosition = AppHelper.getPreferences().getInt(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_HPOSITION), 50);
                the_service.verticalPosition = AppHelper.getPreferences().getInt(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_VPOSITION), 0);
                the_service.fullscreen = AppHelper.getPreferences().getBoolean(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_FULLSCREEN), true);
                the_service.itemSpacing = AppHelper.getPreferences().getInt(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_SPACE), 0);
                the_service.lineSpacing = AppHelper.getPreferences().getInt(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_VERTICAL_SPACE), 0);
                // Stored as a string with default "5", so a non-numeric value throws here as well.
                the_service.refreshSeconds = Integer.parseInt(AppHelper.getPreferences().getString(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_REFRESH_RATE), "5", false));

                // Only alignment and row layout set changed, because they need a new window view.
                // The other settings above are just assigned, and the rebuilt or existing view
                // uses them.
                if (the_service.alignTop != AppHelper.getPreferences().getBoolean(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_TOP), true)) {
                    the_service.alignTop = AppHelper.getPreferences().getBoolean(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_TOP), true);
                    this.changed = true;
                }
                if (the_service.dualRow != AppHelper.getPreferences().getBoolean(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_DUAL_ROW), true)) {
                    the_service.dualRow = AppHelper.getPreferences().getBoolean(the_service.getString(R.string.PREFSKEY_OVERLAY_WIDGET_DUAL_ROW), true);
                    this.changed = true;
                }

                // Registration happens on every reload, with the service passed in both argument
                // positions.
                lib3c_screen_receiver.register(the_service, the_service);
            }
        }
        return null;
    }


    @Override
    public final void onPostExecute(final Void param) {
        switch (this.mode) {
            case 0: {
                // Fields are repopulated only when a value was filled and the fragment's activity
                // still exists.
                if (this.changed) {
                    final DnsFragment df = (DnsFragment) this.target;
                    if (!df.isActivityGone()) {
                        df.populateFields();
                    }
                }
                break;
            }
            case 1: {
                // Below API 24 nothing happens. On API 24 to 28 the prompt is considered only
                // without root. From API 29 it is considered whether or not root is present. For
                // example, API 26 with root breaks here.
                if ((this.changed && !AppHelper.isSdkAtLeast(29)) || !AppHelper.isSdkAtLeast(24)) {
                    break;
                }
                final NetworkDetailsFragment ftp = (NetworkDetailsFragment) this.target;
                // No prompt is shown when usage-stats access is already granted or the activity is
                // gone.
                if (AppInfoUtils.hasUsageStatsAccess(ftp.getAppContext()) || ftp.isActivityGone()) {
                    break;
                }
                DrawableUtils.requestUsageAccess(ftp.getActivity(), false);
                break;
            }
            default: {
                // A changed alignment or row layout removes the current view before the null check
                // below, which builds a new one.
                if (this.changed) {
                    final lib3c_overlay_widget_service the_service = (lib3c_overlay_widget_service) this.target;
                    the_service.removeWidgetView();
                }

                final lib3c_overlay_widget_service the_service = ((lib3c_overlay_widget_service)this.target);

                if (the_service.widgetView == null) {
                    WindowManager mWindowManager;
                    mWindowManager = (WindowManager) the_service.getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams params;
                    // The overlay never takes focus or touches and may extend past the screen
                    // limits.
                    int mask = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    // From API 26, app-drawn overlays use TYPE_APPLICATION_OVERLAY.
                    if (Build.VERSION.SDK_INT >= 26) {
                        params = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            mask,
                            PixelFormat.TRANSLUCENT);
                    }
                    else {
                        // Older releases have no application overlay type
                        params = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                            mask,
                            PixelFormat.TRANSLUCENT);
                    }
                    // Always centred horizontally; alignTop picks the top or bottom edge.
                    params.gravity = Gravity.CENTER_HORIZONTAL | (the_service.alignTop ? Gravity.TOP : Gravity.BOTTOM);

                    LayoutInflater li = LayoutInflater.from(the_service);

                    // dualRow picks the two-row layout, and otherwise the single-row layout is
                    // inflated.
                    the_service.widgetView = (LinearLayout) li.inflate(the_service.dualRow? R.layout.overlay_widget:R.layout.overlay_widget_single_row, null, false);

                    mWindowManager.addView(the_service.widgetView, params);
                }

                // Outside fullscreen mode a listener tracks system UI visibility. In fullscreen
                // mode any earlier listener is removed.
                if (!the_service.fullscreen) {
                    the_service.widgetView.setOnSystemUiVisibilityChangeListener(
                        new SystemUiVisibilityListener(the_service));
                }
                else if (the_service.widgetView != null){
                    the_service.widgetView.setOnSystemUiVisibilityChangeListener(null);
                }

                // The timer is stopped and then started on every run, whether or not the view was
                // just created.
                the_service.stopTimer();
                the_service.startTimer();

                break;
            }
        }

    }
}
