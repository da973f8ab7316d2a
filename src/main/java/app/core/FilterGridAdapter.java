package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import lib3c.ui.apps.lib3c_filter_dialog;
import lib3c.ui.widgets.lib3c_check_box;

/**
 * Tag grid of the app filter dialog: one three-state box per tag, checked for a tag the apps must
 * have (state 1), indeterminate for a tag they must not have (-1), clear otherwise (0). A change is
 * kept in tagStates and passed on to the dialog.
 */
public final class FilterGridAdapter extends BaseAdapter implements CheckChangeListener {
    public final ArrayList<String> tags;
    public final HashMap<String, Integer> tagStates;
    public lib3c_filter_dialog dialog;
    public boolean showAll;

    public FilterGridAdapter(lib3c_filter_dialog dialog, ArrayList<String> tags, HashMap<String, Integer> tagStates) {
        this.dialog = dialog;
        this.tags = tags;
        this.tagStates = tagStates;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        lib3c_check_box box = convertView instanceof lib3c_check_box ? (lib3c_check_box) convertView : new lib3c_check_box(dialog);
        String tag = tags.get(position);
        box.setOnStateChangedListener(null);
        box.setTag(tag);
        box.setText(tag);
        box.setAllowIndeterminate(true);
        Integer state = tagStates.get(tag);
        box.setChecked(state != null && state == 1);
        box.setIndeterminate(state != null && state == -1);
        box.setOnStateChangedListener(this);
        return box;
    }

    @Override
    public void onCheckedChanged2(lib3c_check_box checkBox, Boolean checked) {
        tagStates.put((String) checkBox.getTag(), checked == null ? -1 : checked ? 1 : 0);
        dialog.onCheckedChanged2(checkBox, checked);
    }
}
