/*
 * SearchView that fills its suggestion list from WifiOffDbHelper query results, wrapped in a
 * SearchHistoryAdapter. closeSuggestions releases the adapter's cursors and closes the helper;
 * finalize calls it as a last resort. loadSuggestions must not be called after closeSuggestions,
 * because suggestions is then null.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

import app.core.SearchHistoryAdapter;
import app.core.WifiOffDbHelper;

/**
 * The type Lib 3 c search view.
 */
public class lib3c_search_view extends SearchView {
	/**
	 * Field initializers run after the SearchView constructor returns, so getContext is already
	 * usable here; each instance opens its own helper.
	 */
	public WifiOffDbHelper suggestions = new WifiOffDbHelper(getContext());

	// Constructors

	/**
	 * Instantiates a new Lib 3 c search view.
	 *
	 * @param context the context
	 */
	public lib3c_search_view(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new Lib 3 c search view.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public lib3c_search_view(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Instantiates a new Lib 3 c search view.
	 *
	 * @param context  the context
	 * @param attrs    the attrs
	 * @param defStyle the def style
	 */
	public lib3c_search_view(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void loadSuggestions(String query) {
		// Every query replaces the adapter with a new one built over a fresh cursor from the
		// helper.
		SearchHistoryAdapter old = (SearchHistoryAdapter) getSuggestionsAdapter();
		this.setSuggestionsAdapter(new SearchHistoryAdapter(getContext(), suggestions.getHistory(query), query));
		if (old != null) {
			old.closeCursors();
			old.changeCursor(null);
		}

	}

	public final void closeSuggestions() {
		// Assumes that any adapter set on this view is a SearchHistoryAdapter.
		SearchHistoryAdapter hist = (SearchHistoryAdapter) getSuggestionsAdapter();
		if (hist != null) {
			hist.closeCursors();
			// Detaching the cursor keeps the list from reading a closed cursor.
			this.getSuggestionsAdapter().changeCursor(null);
		}
		if (suggestions != null) {
			suggestions.close();
			// Setting the field to null makes a second call, such as from finalize after an
			// explicit close, a no-op.
			suggestions = null;
		}
	}

	public final void refreshSuggestions(String query) {
		loadSuggestions(query);
	}

	public final void release() {
		closeSuggestions();
	}

	@Override
	public final void finalize() throws Throwable {
		super.finalize();
		closeSuggestions();
	}
}
