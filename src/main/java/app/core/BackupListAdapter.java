package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.Date;

import lib3c.ui.widgets.lib3c_check_box;

/**
 * Lists backup files with a checkbox each; checking or unchecking edits the shared selected list
 * passed in.
 */
final public class BackupListAdapter
extends BaseAdapter
implements CompoundButton.OnCheckedChangeListener,
View.OnClickListener,
View.OnTouchListener {

	/**
	 * local context for views
	 */
	public final Context context;

	/**
	 * list of items to display
	 */
	public final FileHandle[] items;

	/**
	 * list of selected items
	 */
	public final ArrayList selected;

	/**
	 * Indexed like items; a true entry shows the marker icon for that row.
	 */
	public final boolean[] marked;
	public AdapterView.OnItemClickListener itemClickListener;

	/**
	 * @param context the context where to display view
	 * @param items the list of items to display
	 * @param selected the list of selected items
	 */
	public BackupListAdapter(Context context, final FileHandle[] items, final boolean[] marked, final ArrayList selected) {
		this.items = items;
		this.marked =marked;
		this.context = context;
		this.selected = selected;
	}

	public final View getBackupItemView(final int position, View convertView, final ViewGroup parent) {
		FileHandle f = items[position];
		String text = null;
		// check if the file name is in the format date_time
		String[] parts = f.getName().split("_");
		// A name like "date_time" becomes "time date" with dashes turned into colons; any other
		// name is read as epoch milliseconds, falling back to 0.
		if (parts.length == 2) {
			text = parts[1].replaceAll("-", ":") + " " + parts[0];
		}
		else {
			text = DateFormats.formatDateTime(context, new Date(AppHelper.parseLongOr(f.getName(), 0L)));
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.at_select_backup_data_exp_item, parent, false);

			// redirect clicks
			convertView.setOnClickListener(this);
		}

		// update text
		TextView label = convertView.findViewById(R.id.tv_path);
		label.setText(text);
		label.setTextSize(0.7f * AppHelper.getFontSize());

		// update checkbox
		final lib3c_check_box cb = convertView.findViewById(R.id.cb_backup);
		cb.setTag(f);
		// The listener is detached before setting the state so that rebinding a recycled row does
		// not add or remove the file from selected.
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(selected.contains(f));
		cb.setOnCheckedChangeListener(this);
		
		// update marker icon
		AppCompatImageView img = convertView.findViewById(R.id.img);
		if (marked[position]) {
			img.setVisibility(View.VISIBLE);
		}
		else {
			img.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row is a generic child layout that hosts the backup item view.
		return getChildView(position, convertView, parent);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Object tag = buttonView.getTag();
		if (tag instanceof FileHandle) {
			FileHandle f = (FileHandle) tag;
	    	// Adding does not check for duplicates; the checkbox state drawn from contains keeps a
	    	// file from being added twice in normal use.
	    	if (isChecked)
				selected.add(f);
			else
				selected.remove(f);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
   		// Short-click on a child item: redirect on pressing the checkbox
   		lib3c_check_box cb = view.findViewById(R.id.cb_backup);
   		// A click on the outer row has no checkbox of its own, so the lookup retries from the
   		// parent.
   		if (cb == null) {
   			view = (View) view.getParent();
   			if (view != null)
   				cb = view.findViewById(R.id.cb_backup);
   		}
   		if (cb != null) {
   			cb.setChecked(!cb.isChecked());
   		}
   		
   		// view may be the parent here, and dispatchItemClick reads its tag, so the tag must be set
   		// on that view.
   		dispatchItemClick(view);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so touches keep going to the click handling.
		return false;
	}

	public final View getChildView(final int groupPosition, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			// inflate the child view if empty
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.at_list_child, parent, false);
			convertView.setPadding(5, 2, 5, 2);
		}
		
		final ViewGroup child = convertView.findViewById(R.id.child_content);
		child.setOnClickListener(this);
		// Stores parent, position and id as Integer and Long; dispatchItemClick casts them back in
		// this order and type.
		child.setTag(R.id.tag_list_item,new Object[]{parent,groupPosition,(long)groupPosition});
        child.setOnTouchListener(this);
        
		// A recycled child already holds one item view, which is rebound instead of adding
		// another.
		if (child.getChildCount() == 1)
			getBackupItemView(groupPosition, child.getChildAt(0), child);
		else
			child.addView(getBackupItemView(groupPosition, null, child));
		
		convertView.setTag(child.getChildAt(0).getTag());

		final View v = convertView.findViewById(R.id.sep);
		// The first row hides its separator so the list has no line above the top item.
		if (groupPosition == 0)
			v.setVisibility(View.GONE);
		else
			v.setVisibility(View.VISIBLE);

		return convertView;
	}
	
   	/**
   	 * redirect short clicks on children to the item click listener of the enclosing list
   	 * @param v the view that was clicked and needs to redirect
   	 */
	public final void dispatchItemClick(final View v) {
		if (itemClickListener != null) {
			final Object[] params = (Object[]) v.getTag(R.id.tag_list_item);
			final View adapter_view = (View) params[0];
			
			final int position = (Integer)params[1];
			final long id = (Long)params[2];
			
			// walk up to the enclosing ListView
			View caller = adapter_view;
			// Climbs from the stored parent until a ListView is found; if none is found, null is
			// passed as the AdapterView.
			while (caller != null) {
				if (caller instanceof ListView)
					break;
				caller = (View) caller.getParent();
			}
			itemClickListener.onItemClick((AdapterView<?>)caller,(View)v.getParent(),position,id);
		}
	}
}
