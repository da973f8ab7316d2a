/*
 * Builds the tag filter grid for a lib3c_filter_dialog: doInBackground collects every distinct tag
 * from the TagStore, sorts it and gives each one a state (0 unset, 1 for a plain filter entry, -1
 * for a "-" prefixed entry). onPostExecute then hands the list and the states to a
 * FilterGridAdapter on the dialog's grid.
 */
package app.core;

import android.content.res.Configuration;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import lib3c.ui.apps.lib3c_filter_dialog;
import lib3c.ui.widgets.lib3c_full_size_grid_view;

public final class FilterListLoader extends BackgroundTask4<Void, Void, Void> {
    public final lib3c_filter_dialog dialog;
    public final ArrayList<String> items = new ArrayList<>();
    public final HashMap<String, Integer> itemStates = new HashMap<>();
    public final boolean showAll;
    public final String filterList;

    public FilterListLoader(lib3c_filter_dialog dialog, boolean showAll, String filterList) {
        this.dialog = dialog;
        this.showAll = showAll;
        this.filterList = filterList;
    }

    @Override
    public Void doInBackground(Void... params) {
        TagStore tt = new TagStore(dialog.getApplicationContext());
        tt.loadTags();

        // Each stored value is a comma-separated tag string; empty values are skipped and repeats
        // dropped, so "a,b" and "b,c" yield a, b, c.
        ArrayList<String> names = new ArrayList<>();
        for (String tags : tt.tags.values()) {
            if (tags == null || tags.length() == 0)
                continue;
            String[] splits = tags.split(",");
            for (String tag : splits)
                if (!names.contains(tag))
                    names.add(tag);
        }
        String[] array = names.toArray(new String[]{});
        Arrays.sort(array, DateFormats.stringComparator);
        items.addAll(Arrays.asList(array));

        for (String item : items)
            itemStates.put(item, 0);

        // Filter entries override the default 0; an entry "-wifi" stores -1 under "wifi". Entries
        // naming no loaded tag are still added to the map.
        if (!showAll) {
            String[] states = filterList.split(",");
            for (String state : states) {
                if (state.startsWith("-")) {
                    itemStates.put(state.substring(1), -1);
                } else {
                    itemStates.put(state, 1);
                }
            }
        }

        tt.close();

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        lib3c_full_size_grid_view gv = dialog.findViewById(R.id.gv_data);
        // Three columns in landscape, two in any other orientation.
        int count = (dialog.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;
        gv.setNumColumns(count);
        FilterGridAdapter fa = new FilterGridAdapter(dialog, items, itemStates);
        fa.showAll = true;
        fa.dialog = dialog;
        gv.setAdapter(fa);
    }
}
