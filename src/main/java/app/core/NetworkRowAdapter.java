/*
 * Shows Wi-Fi network rows with an enable checkbox and a drag handle, and lets rows be reordered
 * without touching the backing data list. The order array maps each display position to a data
 * index, and every position-based override passes through it before calling SimpleAdapter. getView
 * sets each checkbox from the row's STATUS value. onCheckedChanged writes the new status back into
 * the row map and starts a WifiNetworkToggleTask through onRowEventListener.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class NetworkRowAdapter extends SimpleAdapter implements android.widget.CompoundButton.OnCheckedChangeListener, FilterableListAdapter {
    /**
     * Maps display position to data index, starting as identity, and only moveItem permutes it.
     * Its length is fixed in the constructor, so rows added to the data list later have no slot
     * here.
     */
    public final int[] order;
    public final boolean useLightTheme;
    /**
     * Null until set from outside; while null, checkbox changes neither update STATUS nor start a
     * toggle.
     */
    public MergedCallback onRowEventListener;
    public final int statusViewId = R.id.handler;

    public NetworkRowAdapter(FragmentActivity context, ArrayList<HashMap<String, String>> data, String[] from, int[] to) {
        super(context, data, R.layout.at_network_wifi_row, from, to);
        int imax = data.size();
        order = new int[imax];
        for (int i = 0; i < imax; i++) {
            order[i] = i;
        }
        useLightTheme = AppHelper.isLightTheme();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position is a display position; getItemAt maps it through order to the row map.
        HashMap<String, String> item = (HashMap<String, String>) getItemAt(position);
        View view = getRowView(position, convertView, parent);
        view.setBackgroundResource(useLightTheme ?
                R.drawable.drop_shadow_light :
                R.drawable.drop_shadow_dark);

        CheckBox cb = view.findViewById(R.id.cb_enable);
        // The tag carries the display position and row map so the one shared listener knows which
        // row changed.
        cb.setTag(new Object[]{position, item});

        // The listener is cleared first so the setChecked calls below, on a possibly recycled
        // view, do not fire a toggle.
        cb.setOnCheckedChangeListener(null);

        String st = item.get("STATUS");
        // -1 when STATUS is not a number
        int statuscode = -1;
        try {
            statuscode = Integer.parseInt(st);
        } catch (NumberFormatException ignored) {
        }
        try {
            // STATUS "1" gives enabled and unchecked, "2" checked and enabled, "0" checked but
            // disabled; a null or non-numeric value parses to -1 and gives checked and enabled.
            if (statuscode == 1) {
                cb.setEnabled(true);
                cb.setChecked(false);
            } else {
                cb.setChecked(true);
                cb.setEnabled(statuscode != 0);
            }
        } catch (NumberFormatException ignored) {
        }

        cb.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public int getDragHandler() {
        return statusViewId;
    }

    @Override
    public void onDetachedView(View aView){
    }

    public View getRowView(int position, View convertView, ViewGroup parent) {
        // SimpleAdapter binds the row at the data index found through order.
        View ret = super.getView(order[position], convertView, parent);
        AppCompatImageView handler = ret.findViewById(statusViewId);
        handler.setImageResource(AppHelper.isLightTheme() ? R.drawable.av_drag_vertical_light : R.drawable.av_drag_vertical);
        return ret;
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Shifts the entries between the two positions by one, then puts the moved index at
        // toPosition. Example: order [0,1,2,3], move 0 to 2: the copy gives [1,2,2,3], then
        // order[2]=0 gives [1,2,0,3]; moving 3 to 1 instead gives [0,3,1,2].
        int myindex = order[fromPosition];
        if (fromPosition < toPosition) {
            System.arraycopy(order, fromPosition+1, order, fromPosition, (toPosition - fromPosition));
        } else if (toPosition < fromPosition) {
            System.arraycopy(order, toPosition, order, toPosition+1, (fromPosition - toPosition));
        }
        order[toPosition] = myindex;
    }

    public Object getItemAt(int position) {
        return super.getItem(order[position]);
    }

    public long getItemIdAt(int position) {
        return super.getItemId(order[position]);
    }

    public int getItemViewTypeAt(int position) {
        return super.getItemViewType(order[position]);
    }

    public boolean isItemEnabledAt(int position) {
        return super.isEnabled(order[position]);
    }

    public View getDropDownViewAt(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(order[position], convertView, parent);
    }

    /**
     * These overrides make callers that pass display positions see the reordered data.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getDropDownViewAt(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return getItemIdAt(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeAt(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return isItemEnabledAt(position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (onRowEventListener != null) {
            Object[] tag = (Object[]) buttonView.getTag();
            int position = (Integer) tag[0];
            HashMap<String, String> item = (HashMap<String, String>) tag[1];

            // Checked becomes STATUS 2 and unchecked 1, matching getView's mapping, so a redrawn
            // row keeps its new state.
            item.put("STATUS", String.valueOf(isChecked ? 2 : 1));

            MergedCallback current = onRowEventListener;
            // host and context are cast directly, so a host that is not a WifiNetworkTask throws
            // ClassCastException.
            WifiNetworkTask host = (WifiNetworkTask) current.host;
            Context context = (Context) current.context;
            // The position passed on is the display position from the tag, not the data index.
            new WifiNetworkToggleTask(host, context, position, isChecked);
        }
    }
}
