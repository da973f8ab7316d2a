package app.core;

import androidx.appcompat.widget.SearchView;

/**
 * Close and suggestion callbacks of a search view, taken together by ViewHelpers.setupSearchView.
 */
public interface SearchListener extends SearchView.OnCloseListener, SearchView.OnSuggestionListener {
}
