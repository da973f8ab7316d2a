package app.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ccc71.nm.R;

/**
 * Rows of the details tab: app icon and name, received and sent bytes; system apps and uids without
 * an app get their own colours.
 */
public final class AppListAdapter extends BaseAdapter {
    public ArrayList entries;
    public HashMap groups;
    public WeakReference fragmentRef;
    public Activity activity;
    public int userColor;
    public int systemColor;
    public int kernelColor;

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((AppEntry) entries.get(position)).uid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.at_network_app_item, parent, false);
        }
        AppEntry entry = (AppEntry) entries.get(position);
        BaseAppInfo info = entry.info;
        ((ImageView) convertView.findViewById(R.id.img)).setImageDrawable(info.icon);
        TextView name = convertView.findViewById(R.id.name);
        name.setText(info.label);
        name.setTextColor(info.appInfo == null ? kernelColor : info.enabled ? systemColor : userColor);
        ((TextView) convertView.findViewById(R.id.rx)).setText(DateFormats.formatSize(0, 2, entry.rxBytes));
        ((TextView) convertView.findViewById(R.id.tx)).setText(DateFormats.formatSize(0, 2, entry.txBytes));
        convertView.setTag(entry);
        return convertView;
    }
}
