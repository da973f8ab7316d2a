/*
 * Supplies a fixed list of network and settings shortcuts and decides which ones this device can
 * use. getAllShortcuts builds the SettingsItem entries. isRequirementFullfilled reads each item's
 * order field as REQUIRES_ flags and checks them against the API level and root. The result-intent
 * and launch hooks return null and false, and the getShortcutFor methods return SHORTCUT_NET for
 * main and 0 for every other.
 */
package lib3c.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.core.SettingsItem;
import app.core.ShortcutProvider;

import ccc71.at.activities.network.at_network_tabs;
import ccc71.nm.R;

import lib3c.android.settings.lib3c_settings_activity;
import lib3c.lib3c_root;
import lib3c.overlay.widget.activities.tweak_overlay_widget;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.widgets.lib3c_widgets_activity;

public class lib3c_shortcuts implements ShortcutProvider {
    private static final int REQUIRES_NOTHING = 0x0;
    /**
     * Has all bits set, so it is matched by equality before any masking. Masking would otherwise
     * make it look as if it carried every other flag.
     */
    private static final int REQUIRES_UNAVAILABLE = 0xFFFFFFFF;
    /**
     * Puts the value 1 in bits 12 to 14, the API field. The masked check maps that to SDK 23.
     */
    private static final int REQUIRES_23 = 0x1000;
    /**
     * Covers three bits, 12 to 14, holding an API step from 0 to 7. A step of 0 means no API
     * requirement.
     */
    private static final int REQUIRES_API_MASK = 0x7000;
    private static final int REQUIRES_ROOT = 0x80;
    /**
     * Compared by equality, not as a bit. An item passes only when the SDK is below 23.
     */
    private static final int REQUIRES_L23 = 0x10000;
    /**
     * Any item whose order carries this bit is rejected, once it gets past the earlier checks.
     */
    private static final int REQUIRES_MAC = 0x080000;
    
    /**
     * These ids go in as the second SettingsItem argument. Separator rows use -1 instead.
     */
    private static final int SHORTCUT_SETTINGS = 1;
    private static final int SHORTCUT_REFRESH_WIDGETS = 33;
    private static final int SHORTCUT_TOGGLE_OVERLAY = 109;
    private static final int SHORTCUT_NET = 54;
	private static final int SHORTCUT_NET_INFO = 55;
	private static final int SHORTCUT_NET_WIFI = 56;
	private static final int SHORTCUT_NET_FIREWALL = 57;
	private static final int SHORTCUT_MOBILE_NET = 92;
	private static final int SHORTCUT_DNS = 63;
    private static final int SHORTCUT_TCP = 66;
	private static final int SHORTCUT_NET_RUNNING = 95;
	private static final int SHORTCUT_TETHER = 96;
	private static final int SHORTCUT_NET_VPN = 97;
	private static final int SHORTCUT_NET_GFX = 103;
	private static final int SHORTCUT_NET_DETAILS = 86;
	private static final int SHORTCUT_WIFI_MAC = 117;

    @Override
	public SettingsItem[] getAllShortcuts() {
		// Entries come back in this order. Separator rows have id -1 and no target class. The
		// seventh argument is where the REQUIRES_ flags differ between entries, for example
		// REQUIRES_23 for graphics and REQUIRES_ROOT for VPN, firewall, DNS and TCP.
		return new SettingsItem[] { 
            new SettingsItem(true, -1, null, REQUIRES_NOTHING, null, null, REQUIRES_NOTHING, REQUIRES_NOTHING, R.string.text_shortcut_separator_popups, REQUIRES_NOTHING, REQUIRES_NOTHING), 
            new SettingsItem(false, SHORTCUT_REFRESH_WIDGETS, lib3c_widgets_activity.class, 2131231505, "lib3c_widgets_update", null, REQUIRES_NOTHING, R.string.text_refresh, lib3c.widgets.R.string.text_refresh_widget, R.drawable.av_replay, R.drawable.av_replay_light),
            new SettingsItem(true, -1, null, REQUIRES_NOTHING, null, null, REQUIRES_NOTHING, REQUIRES_NOTHING, R.string.menu_android_settings, REQUIRES_NOTHING, REQUIRES_NOTHING),
            new SettingsItem(false, SHORTCUT_MOBILE_NET, lib3c_settings_activity.class, 2131231503, "ccc71.at.mobile.net", null, REQUIRES_NOTHING, R.string.button_usage, R.string.button_usage_data, R.drawable.location_web_site, R.drawable.location_web_site_light),
            new SettingsItem(false, SHORTCUT_TETHER, lib3c_settings_activity.class, 2131231503, "ccc71.at.tether", null, REQUIRES_NOTHING, R.string.shortcut_text_tethering_settings, R.string.shortcut_text_tethering_settings, R.drawable.location_web_site, R.drawable.location_web_site_light),
            new SettingsItem(false, SHORTCUT_TOGGLE_OVERLAY, tweak_overlay_widget.class, R.drawable.av_drag_vertical, "lib3c.overlay.toggle", null, REQUIRES_NOTHING, R.string.prefs_overlay_widget, R.string.prefs_overlay_widget_toggle, R.drawable.av_drag_vertical, R.drawable.av_drag_vertical_light),
            new SettingsItem(true, SHORTCUT_NET, at_network_tabs.class, 2131231503, null, null, REQUIRES_NOTHING, R.string.activity_network, R.string.activity_network, R.drawable.location_web_site, R.drawable.location_web_site_light),
            new SettingsItem(false, SHORTCUT_NET_INFO, at_network_tabs.class, 2131231503, "ccc71.at.net_id", "info", REQUIRES_NOTHING, R.string.text_summary, R.string.text_summary, R.drawable.location_web_site, R.drawable.location_web_site_light),
            new SettingsItem(false, SHORTCUT_NET_RUNNING, at_network_tabs.class, 2131231503, "ccc71.at.net_id", "running", REQUIRES_NOTHING, R.string.text_net_running, R.string.text_net_running, R.drawable.collections_view_as_list, R.drawable.collections_view_as_list_light),
            new SettingsItem(false, SHORTCUT_NET_GFX, at_network_tabs.class, 2131231498, "ccc71.at.net_id", "graphics", REQUIRES_23, R.string.text_graphics, R.string.text_graphics, R.drawable.holo_histo, R.drawable.holo_histo_light),
            new SettingsItem(false, SHORTCUT_NET_DETAILS, at_network_tabs.class, 2131231503, "ccc71.at.net_id", "details", REQUIRES_NOTHING, R.string.button_details, R.string.button_details, R.drawable.collections_view_as_list, R.drawable.collections_view_as_list_light),
            new SettingsItem(false, SHORTCUT_NET_WIFI, at_network_tabs.class, 2131231512, "ccc71.at.net_id", "wifi_prio", REQUIRES_L23, R.string.text_shortcut_open_network_wifi, R.string.text_shortcut_open_network_wifi, R.drawable.ic_action_network_wifi, R.drawable.ic_action_network_wifi_light),
            new SettingsItem(false, SHORTCUT_WIFI_MAC, at_network_tabs.class, 2131231512, "ccc71.at.net_id", "wifi_mac", REQUIRES_MAC, R.string.title_wifi_mac, R.string.title_wifi_mac, R.drawable.ic_action_network_wifi, R.drawable.ic_action_network_wifi_light),
            new SettingsItem(false, SHORTCUT_NET_VPN, at_network_tabs.class, R.drawable.vpn, "ccc71.at.net_id", "vpn_tether", REQUIRES_ROOT, R.string.text_net_vpn_tether, R.string.title_vpn_tether, R.drawable.ic_vpn, R.drawable.ic_vpn_light),
            new SettingsItem(false, SHORTCUT_NET_FIREWALL, at_network_tabs.class, 2131231496, "ccc71.at.net_id", "firewall", REQUIRES_ROOT, R.string.text_net_firewall, R.string.text_net_firewall, R.drawable.holo_firewall, R.drawable.holo_firewall_light),
            new SettingsItem(false, SHORTCUT_DNS, at_network_tabs.class, 2131231495, "ccc71.at.net_id", "dns", REQUIRES_ROOT, R.string.text_dns, R.string.text_dns, R.drawable.location_web_site, R.drawable.location_web_site_light),
            new SettingsItem(false, SHORTCUT_TCP, at_network_tabs.class, 2131231495, "ccc71.at.net_id", "tcp", REQUIRES_ROOT, R.string.text_tcp_short, R.string.text_tcp_short, R.drawable.location_web_site, R.drawable.location_web_site_light),
            new SettingsItem(true, SHORTCUT_SETTINGS, lib3c_ui_settings.class, 2131231507, null, null, REQUIRES_NOTHING, R.string.menu_settings, R.string.menu_settings, R.drawable.ic_action_settings, R.drawable.ic_action_settings_light)
		};
    }

    @Override
    public Intent getIntentForResult(Context context, SettingsItem item, int requestCode, Intent data, int returnCode, int from) {
        // Returns null for every item, request code and source, so this provider builds no result
        // intents.
        return null;
    }

    @Override
    public boolean startActivityForShortcut(Activity activity, SettingsItem item, Intent returnIntent) {
        // Returns false for every item and starts nothing.
        return false;
    }
    
	/**
	 * SHORTCUT_NET (54) is the only non-zero entry point. Every other getShortcutFor method
	 * returns 0.
	 */
	public int getShortcutForMain() {
		return SHORTCUT_NET;
	}

	public int getShortcutForApps() {
		return 0;
	}

	public int getShortcutForTweaksSD() {
		return 0;
	}
	
	public int getShortcutForTweaksMEM() {
		return 0;
	}

	public int getShortcutForCPU() {
		return 0;
	}

	public int getShortcutForFirewall() {
		return 0;
	}

	public int getShortcutForScheduler() {
		return 0;
	}

	public int getShortcutForAnalyzer() {
		return 0;
	}

	@Override
	public boolean isRequirementFullfilled(Context context, SettingsItem item) {
        // Tested first and by equality, so an all-bits value never reaches the bit tests below.
        if (item.order == REQUIRES_UNAVAILABLE)
        	return false;

        // Matches only an exact L23 value. An item that combines L23 with other bits falls through
        // to the masked checks, and 0x10000 lies outside the API mask, so it adds no API
        // requirement there.
        if (item.order == REQUIRES_L23) {
        	if (android.os.Build.VERSION.SDK_INT >= 23)
        		return false;
        	return true;
        }
        
        // Worked example for REQUIRES_23: 0x1000 & 0x7000 = 0x1000, shifted right by 12 gives 1,
        // and 1 + 22 = 23. The item is rejected when SDK_INT is below 23. A value of 0x2000 would
        // need 24.
        int requirements_api = item.order & REQUIRES_API_MASK;

        // each API step above the mask base adds one level starting at 23
        if (requirements_api != REQUIRES_NOTHING && (requirements_api >> 12) + 22 > android.os.Build.VERSION.SDK_INT) {
        	return false;
        }

        // Checked after the API test, so a MAC item is rejected at any SDK level.
        if ((item.order & REQUIRES_MAC) == REQUIRES_MAC) {
        	return false;
        }
        
        // lib3c_root.p() is called only when the root bit is set. Items without that bit never
        // touch it.
        if ((item.order & REQUIRES_ROOT) == REQUIRES_ROOT && !lib3c_root.p()) {
            return false;
        }

        // An item with order 0 (REQUIRES_NOTHING) reaches here on every device.
        return true;
    }
}
