/*
 * Supplies the rows of an app list: each row shows a StateHolder's icon and label, plus a check
 * box bound to its enabled flag when the caller is in multi-select mode. getView reuses recycled
 * rows and starts a NetworkTask for any icon not yet loaded. Each pending load is kept in
 * pendingTasks, keyed by its icon view, so a recycled row can cancel the load started for the item
 * it showed before. Check box changes are written straight back into the items list through
 * onCheckedChanged, using the row position stored as the box's tag. Colors and text size are read
 * once, at construction.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import ccc71.nm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import lib3c.ui.select_apps.apps_selection;
import lib3c.ui.widgets.lib3c_check_box;

public final class AppSelectionAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    public final AppDatabase listener;
    public final boolean showCheckboxes;
    public final ArrayList<StateHolder> items;
    /**
     * Held weakly, so once the context is collected getView hands back convertView without binding
     * anything.
     */
    public final WeakReference<Context> contextRef;
    public final int highlightTextColor;
    public final int normalTextColor;
    public final float textSize;
    public final HashMap pendingTasks = new HashMap();

    public AppSelectionAdapter(apps_selection caller, ArrayList<StateHolder> infos, AppDatabase listener) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(caller.getApplicationContext());
        items = infos;
        // The caller's multiSelect flag decides, for the adapter's whole life, whether rows show a
        // check box.
        showCheckboxes = caller.multiSelect;
        normalTextColor = AppHelper.getUserColor();
        highlightTextColor = AppHelper.getSystemColor();
        textSize = AppHelper.getFontSize();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = contextRef.get();
        if (context == null)
            return convertView;

        LinearLayout linearLayout = null;
        AppCompatImageView iconView = null;
        TextView nameView = null;
        lib3c_check_box enableCb = null;

        if (convertView == null) {
            // first time we get this view
            LayoutInflater inflater = LayoutInflater.from(context);
            // row view for app items
            linearLayout = (LinearLayout) inflater.inflate(R.layout.at_apps_select_item, parent, false);
            iconView = linearLayout.findViewById(R.id.image);
            nameView = linearLayout.findViewById(R.id.name);
            nameView.setTextSize(textSize);
            enableCb = linearLayout.findViewById(R.id.cb_enable);
            // A hidden box is set to null so the binding code further down skips it.
            if (!showCheckboxes) {
                enableCb.setVisibility(View.GONE);
                enableCb = null;
            }
        }
        else {
            // previously initialized view, just update display
            linearLayout = (LinearLayout) convertView;
            iconView = linearLayout.findViewById(R.id.image);
            nameView = linearLayout.findViewById(R.id.name);
            // On a recycled row the box is only looked up when boxes are shown, so enableCb stays
            // null otherwise.
            if (showCheckboxes) {
                enableCb = linearLayout.findViewById(R.id.cb_enable);
            }
        }

        // get the app info
        StateHolder info = items.get(position);

        if (info != null) {
            // image
            if (info.icon != null) {
                // icon loaded !
                BackgroundTask4 pending = (BackgroundTask4) pendingTasks.remove(iconView);
                if (pending != null) pending.cancel(false);
                iconView.setImageDrawable(info.icon);
            }
            else {
                // unknown yet
                iconView.setImageResource(R.drawable.loading);
                // try to load asynch
                BackgroundTask4 task = (BackgroundTask4) pendingTasks.get(iconView);
                // Any earlier load for the same view is cancelled before the new one is stored, so
                // each icon view has at most one pending task.
                if (task != null) task.cancel(false);
                task = new NetworkTask(this, info,
                            iconView, 9).execute();
                pendingTasks.put(iconView, task);
            }

            // title
            nameView.setText(info.label);

            // check box
            if (enableCb != null) {
                // The listener is detached first because the tag of a recycled box still holds the
                // old position, and setChecked would otherwise write this item's state into that
                // other item.
                enableCb.setOnCheckedChangeListener(null);
                enableCb.setChecked(items.get(position).enabled);
                enableCb.setOnCheckedChangeListener(this);

                // onCheckedChanged reads this position back to find the item to update.
                enableCb.setTag(position);
            }

            linearLayout.setTag(info);

            // change text color
            if (info.systemApp) nameView.setTextColor(highlightTextColor);
            else nameView.setTextColor(normalTextColor);
        }

        // alternate rows background color
        if (position % 2 != 0)
            linearLayout.setBackgroundColor(AppHelper.getTabColor());
        else
            linearLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        return linearLayout;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the Integer stored in getView, so the item at that position takes the new
        // state.
        int position = (int) buttonView.getTag();
        items.get(position).enabled = isChecked;
    }
}
