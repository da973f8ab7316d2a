/*
 * Dialog that lists the backups of one package in an expandable list and hands the chosen
 * FileHandle objects to the AppActionsDialog stored as the listener's owner. The constructor
 * builds a BackupAdapter from the package name, its backup name from AppDatabase, and any items
 * already held by the layout's adapter. Child clicks, item clicks and the OK button pass files on
 * through AppActionsDialog.handleResults. Any click dismisses the dialog afterwards.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import ccc71.nm.R;

import java.util.ArrayList;

import lib3c.ui.widgets.lib3c_expandable_list_view;

public final class BackupSelectDialog extends AppDialog implements View.OnClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {
	/**
	 * Must be set before the user clicks; while null, clicks only dismiss the dialog.
	 */
	public BackupListener listener;

	public BackupSelectDialog(final Activity context, final String packageName) {
		super(context);
		String[] packages = { packageName };

		Context c = context.getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.at_select_backups);
		SelectableListAdapter adapter = null;

		final lib3c_expandable_list_view backups = (lib3c_expandable_list_view) findViewById(R.id.elv_backups);
		if (backups != null) {
    		// An adapter already attached by the layout supplies the starting items; the cast to
    		// BackupAdapter below throws if it is another kind.
    		adapter = (SelectableListAdapter) backups.getAdapter();
		}
		View ok_cancel = findViewById(R.id.ok_cancel);
		if (ok_cancel != null) {
    		// With the OK and Cancel row hidden, a choice is normally made by tapping a child row.
    		ok_cancel.setVisibility(View.GONE);
		}
		if (backups != null)
    		backups.setOnChildClickListener(this);
		ApplicationInfo info = AppInfoUtils.getApplicationInfo2(c, packages[0]);
		AppDatabase db = new AppDatabase(c);
		String[] labels = { db.getBackupName(info) };
		// The database is closed right after the single name lookup.
		db.close();
		
		FileHandle[] files = null;
		if (adapter != null) {
			BackupAdapter badapter = (BackupAdapter) adapter;
			// All items come first, then the selected ones, so an item held in both lists appears
			// twice.
			ArrayList<FileHandle> aFiles = new ArrayList<>(badapter.allItems);
			aFiles.addAll(badapter.selectedItems);
			files = aFiles.toArray(new FileHandle[0]);
		}

		final BaseExpandableListAdapter expadapter = new BackupAdapter(context, packages, labels, files);
		if (backups != null) {
    		backups.setAdapter(expadapter);
    		// Group 0 is the only group, since packages holds one name.
    		backups.expandGroup(0);
		}
		expadapter.notifyDataSetChanged();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		FileHandle file = (FileHandle) v.getTag();
		if (file != null && this.listener != null) {
			FileHandle[] files = new FileHandle[1];
			files[0] = file;
			AppActionsDialog.handleResults((AppActionsDialog) this.listener.owner, files);
		}

		// Returning true marks the click as handled. The dialog closes even when the row has no
		// FileHandle tag.
		this.dismiss();
		return true;
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.button_ok) {
			final ExpandableListView backups = this.findViewById(R.id.elv_backups);
			SelectableListAdapter adapter = null;

			if (backups != null)
	    		adapter = (SelectableListAdapter) backups.getExpandableListAdapter();
			
			FileHandle[] files = null;
			if (adapter != null) {
				BackupAdapter badapter = (BackupAdapter) adapter;
				ArrayList<FileHandle> aFiles = new ArrayList<>(badapter.allItems);
				aFiles.addAll(badapter.selectedItems);
				files = aFiles.toArray(new FileHandle[0]);
			}
			// Only a non-empty array is delivered; an empty selection just closes the dialog.
			if (files != null && files.length > 0 && this.listener != null) {
				AppActionsDialog.handleResults((AppActionsDialog) this.listener.owner, files);
			}
		}
		
		this.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		FileHandle file = (FileHandle) v.getTag();
		if (file != null && this.listener != null) {
			FileHandle[] files = new FileHandle[1];
			files[0] = file;
			AppActionsDialog.handleResults((AppActionsDialog) this.listener.owner, files);
		}

		this.dismiss();
	}
}
