/*
 * On a long press, makes the pressed row the list's only checked item and copies that row's tag
 * onto the list; returning false leaves the event unconsumed.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class ListLongClickListener implements AdapterView.OnItemLongClickListener {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ListView list = (ListView) parent;
        if (list != null) {
        	list.clearChoices();
        	list.setItemChecked(position, true);
        	list.setTag(view.getTag());
        }
    
        return false;
    }
}
