/*
 * Combines Android's ListAdapter with ListAdapterExtras in one type, adding no members.
 */
package app.core;

import android.widget.ListAdapter;

public interface FilterableListAdapter extends ListAdapter, ListAdapterExtras {
}
