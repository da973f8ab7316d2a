package app.core;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import lib3c.service.mac.widgets.lib3c_edit_mac;
import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Runnable posted for later; kind picks the work: 9 runs a command of a serial executor then
 * starts the next one, 10 reports a MAC address typed in a MAC field, 11 opens the first settings
 * page next to the header list (tablet).
 */
public final class DelayedCallback implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public DelayedCallback(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9: {
                try {
                    ((Runnable) payload).run();
                } finally {
                    ((SerialExecutor) owner).runNext();
                }
                break;
            }
            case 10: {
                lib3c_edit_mac edit = (lib3c_edit_mac) owner;
                String mac = payload.toString();
                // only the last edit of a burst is reported, once it stood for the delay
                if (System.currentTimeMillis() - edit.lastChangeTime < 500 || !mac.equals(edit.mac) || mac.equals(edit.previousMac))
                    return;
                edit.previousMac = mac;
                if (edit.listener != null)
                    edit.listener.onMacChanged(mac);
                break;
            }
            case 11: {
                lib3c_ui_settings settings = (lib3c_ui_settings) owner;
                PreferenceFragmentCompat headers = (PreferenceFragmentCompat) payload;
                PreferenceScreen screen = headers.getPreferenceScreen();
                if (settings.isFinishing() || screen == null) return;
                for (int i = 0; i < screen.getPreferenceCount(); i++) {
                    Preference header = screen.getPreference(i);
                    if (header.getFragment() != null) {
                        settings.onPreferenceStartFragment(headers, header);
                        break;
                    }
                }
                break;
            }
        }
    }
}
