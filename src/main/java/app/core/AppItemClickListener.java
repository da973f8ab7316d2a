package app.core;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import lib3c.ui.select_apps.apps_selection;

/**
 * Single app selection: a click on a row selects that app alone and returns it as the OK button
 * does.
 */
public final class AppItemClickListener implements AdapterView.OnItemClickListener {
	public final BackgroundTask3 task;

	public AppItemClickListener(BackgroundTask3 task) {
		this.task = task;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		apps_selection activity = (apps_selection) task.target;
		ArrayList<StateHolder> items = activity.adapter.items;
		for (int i = 0; i < items.size(); i++) {
			items.get(i).enabled = (i == position);
		}
		View ok = new View(activity);
		ok.setId(android.R.id.button1);
		activity.onClick(ok);
	}
}
