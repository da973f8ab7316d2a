package app.core;

import androidx.appcompat.widget.SearchView;

import lib3c.ui.widgets.lib3c_search_view;

/**
 * Hands the events of a tab's search view on to the tab.
 */
public final class SearchViewListener implements SearchView.OnQueryTextListener, SearchListener {
    public final TabContent tab;
    public lib3c_search_view searchView;

    public SearchViewListener(TabContent tab) {
        this.tab = tab;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return tab.onQueryTextSubmit(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return tab.onQueryTextChange(newText);
    }

    @Override
    public boolean onClose() {
        return tab.onClose();
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return tab.onSuggestionSelect(position);
    }

    @Override
    public boolean onSuggestionClick(int position) {
        return tab.onSuggestionClick(position);
    }
}
