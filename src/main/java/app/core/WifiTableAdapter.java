package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ccc71.nm.R;

/**
 * Rows of the Wi-Fi MAC tab: network (or factory address), MAC address and whether it is
 * randomized. Without readable entries, the factory address remembered earlier is shown.
 */
public final class WifiTableAdapter extends BaseAdapter {
    public final SensitiveBackupFragment fragment;
    public final WifiEntry[] entries;

    public WifiTableAdapter(SensitiveBackupFragment fragment, WifiEntry[] entries, String factoryMac) {
        this.fragment = fragment;
        if (entries.length == 0 && factoryMac != null) {
            entries = new WifiEntry[]{new WifiEntry(null, factoryMac, false)};
        }
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.length;
    }

    @Override
    public Object getItem(int position) {
        return entries[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.net_wifi_mac_item, parent, false);
        }
        WifiEntry entry = entries[position];
        ((TextView) convertView.findViewById(R.id.tv_ssid)).setText(entry.label != null ? entry.label : fragment.getString(R.string.text_factory_mac));
        ((TextView) convertView.findViewById(R.id.tv_mac)).setText(entry.mac);
        ((TextView) convertView.findViewById(R.id.tv_randomized)).setText(entry.randomized ? R.string.text_randomized : R.string.text_not_randomized);
        return convertView;
    }
}
