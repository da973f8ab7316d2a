package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ccc71.nm.R;

/**
 * Per-app data usage: one group per uid summary, its uid entries as children.
 */
public final class DataUsageAdapter extends ChildClickAdapter {
    public ArrayList<DataUsageItem> groups;
    public HashMap<BaseAppInfo, ArrayList<DataUsageItem>> children;
    public WeakReference fragment;
    public int userColor;
    public int systemColor;
    public int kernelColor;

    public DataUsageAdapter(Context context, boolean expanded) {
        super(context, expanded);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<DataUsageItem> list = children.get(groups.get(groupPosition).appInfo);
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition).appInfo).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        DataUsageItem item = groups.get(groupPosition);
        View view = bind(convertView, parent, item);
        BaseAppInfo info = item.appInfo;
        ((ImageView) view.findViewById(R.id.img)).setImageDrawable(info.icon);
        TextView name = view.findViewById(R.id.name);
        name.setText(info.label);
        name.setTextColor(info.appInfo == null ? kernelColor : info.enabled ? systemColor : userColor);
        return view;
    }

    @Override
    public View getChildView(ViewGroup parent, View convertView, int groupPosition, int childPosition) {
        DataUsageItem item = (DataUsageItem) getChild(groupPosition, childPosition);
        View view = bind(convertView, parent, item);
        ((ImageView) view.findViewById(R.id.img)).setImageDrawable(null);
        ((TextView) view.findViewById(R.id.name)).setText(String.valueOf(item.uid));
        return view;
    }

    private View bind(View convertView, ViewGroup parent, DataUsageItem item) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.at_network_app_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.rx)).setText(DateFormats.formatSize(0, 2, item.received));
        ((TextView) convertView.findViewById(R.id.tx)).setText(DateFormats.formatSize(0, 2, item.sent));
        convertView.setTag(item);
        return convertView;
    }
}
