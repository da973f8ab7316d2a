/*
 * Lets the user narrow an app list by text query, by user or system app type and by tags, then
 * returns the choice to the caller. onCreate reads the starting values from the launching intent's
 * "filterType", "textFilter" and "filterTags" extras and starts a FilterListLoader for the tag
 * grid. On OK, onClick writes the same three extras back with RESULT_OK. Tag states live in the
 * grid adapter's tagStates map, and checking the none box and turning a tag on clear each other.
 * Submitted queries are saved as history under the "app_filter" key and shown again as
 * suggestions.
 */
package lib3c.ui.apps;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;

import app.core.ViewHelpers;
import app.core.WifiOffDbHelper;
import app.core.SearchHistoryAdapter;
import app.core.FilterGridAdapter;
import app.core.CheckChangeListener;
import app.core.FilterListLoader;
import app.core.NoTitleDialogActivity;
import app.core.FilterType;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lib3c.ui.widgets.lib3c_check_box;
import lib3c.ui.widgets.lib3c_full_size_grid_view;
import lib3c.ui.widgets.lib3c_search_view;

public class lib3c_filter_dialog extends NoTitleDialogActivity implements CompoundButton.OnCheckedChangeListener, SearchView.OnSuggestionListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, CheckChangeListener {
	/**
	 * Follows the user and system checkboxes as All, User or System; onCheckedChanged keeps at
	 * least one of the two boxes checked.
	 */
	public FilterType filterType;
	public View closeButton;
	public lib3c_search_view searchView;
	/**
	 * Three-state box: checked returns "none" and indeterminate returns "-none", but only when no
	 * tag has a nonzero state.
	 */
	public lib3c_check_box noneCheckBox;

	/**
	 * Subclasses can return a different layout; it needs the same view ids that onCreate looks up.
	 */
	public int getLayoutId() {
		return R.layout.manage_filter_limited;
	}

	/**
	 * Hook run just before setResult, so a subclass can add extras to the OK result; empty here.
	 */
	public void prepareResult(Intent result) {
	}

	@Override
	public void onClick(View v) {
		int view_id = v.getId();
		if (view_id == R.id.button_ok) {
			Intent result = new Intent();
			result.putExtra("filterType", filterType);
			result.putExtra("textFilter", searchView.getQuery().toString());
			// Every tag with a nonzero state is joined with commas, and a state of -1 gets a
			// leading "-"; for example {games:1, work:-1, misc:0} gives "games,-work", in the
			// map's iteration order.
			StringBuilder filters = new StringBuilder();
			GridView gv = (lib3c_full_size_grid_view) findViewById(R.id.gv_data);
			Map<String, Integer> list;
			// With no grid or no adapter yet, for example before the loader has set one, the map
			// is empty and only the none box can set filterTags.
			if (gv != null) {
				FilterGridAdapter adapter = (FilterGridAdapter) gv.getAdapter();
				if (adapter != null) {
					list = adapter.tagStates;
				} else {
					list = new HashMap<>();
				}
			} else {
				list = new HashMap<>();
			}
			Set<String> keys = list.keySet();
			for (String key : keys) {
				Integer val = list.get(key);
				if (val != null && val != 0) {
					if (filters.length() != 0) {
						filters.append(",");
					}
					if (val == -1) {
						filters.append("-");
					}
					filters.append(key);
				}
			}
			// Indeterminate is tested first, so "-none" wins when both states are set; any
			// selected tag makes the none box irrelevant.
			if (filters.length() == 0 && noneCheckBox.indeterminate) {
				result.putExtra("filterTags", "-none");
			}
			else if (filters.length() == 0 && noneCheckBox.isChecked()) {
				result.putExtra("filterTags", "none");
			}
			else {
				result.putExtra("filterTags", filters.toString());
			}
			prepareResult(result);
			setResult(RESULT_OK, result);
			finish();
		}
		else if (view_id == R.id.button_cancel) {
			finish();
		}
		else if (view_id == androidx.appcompat.R.id.search_close_btn) {
			// Clears the text without submitting it, so no history entry is written.
			searchView.setQuery("", false);
			ViewHelpers.hideKeyboard(this, searchView);
		}
		else {
			super.onClick(v);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setPositiveButton(android.R.string.ok, this);
		setNegativeButton(android.R.string.cancel, this);

		final Intent intent = getIntent();
		if (intent != null) {
			setContentView(getLayoutId());
			
			setTitleView(R.layout.manage_filter_title);

			filterType = (FilterType) intent.getSerializableExtra("filterType");

			searchView = findViewById(R.id.et_text_filter);
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);

			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			if (searchManager != null) {
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			}

			closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
			closeButton.setOnClickListener(this);
			searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			searchView.setOnSuggestionListener(this);

			// Passing false restores the earlier text without firing onQueryTextSubmit; clearFocus
			// keeps the keyboard from opening.
			searchView.setQuery(intent.getStringExtra("textFilter"), false);
			searchView.clearFocus();
			searchView.loadSuggestions("app_filter");

			noneCheckBox = findViewById(R.id.button_none);
			noneCheckBox.setOnCheckedChangeListener(this);
			noneCheckBox.setAllowIndeterminate(true);
			boolean tags = false;
			final String filterTags = intent.getStringExtra("filterTags");
			// Without a "filterTags" extra, tag filtering is off for this launch: both tag views
			// are hidden and no loader runs.
			if (filterTags == null) {
				findViewById(R.id.list_tags).setVisibility(View.GONE);
				findViewById(R.id.gv_data).setVisibility(View.GONE);
			}
			else {
				// The flag is true only for the two none sentinels, and it is passed to the loader
				// together with the raw string.
				if (filterTags.equals("none") || filterTags.equals("-none")) {
					tags = true;
				}

				if (tags) {
					if (filterTags.equals("none")) noneCheckBox.setChecked(true);
					else noneCheckBox.setIndeterminate(true);
				}
				final boolean tags_o = tags;
				new FilterListLoader(this, tags_o, filterTags).execute();
			}

			lib3c_check_box cbu = findViewById(R.id.cb_user);
			// Each box is set before its listener is attached, so restoring the state does not run
			// onCheckedChanged.
			cbu.setChecked(filterType == FilterType.All || filterType == FilterType.User);
			cbu.setOnCheckedChangeListener(this);
			lib3c_check_box cbs = findViewById(R.id.cb_system);
			cbs.setChecked(filterType == FilterType.All || filterType == FilterType.System);
			cbs.setOnCheckedChangeListener(this);
		}
		else {
			finish();
		}
	}

	@Override
	public final void onDestroy() {
		// Suggestions are closed before the base class tears the activity down.
		searchView.closeSuggestions();
		super.onDestroy();
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		int cid = compoundButton.getId();
		if (cid == R.id.cb_user) {
			// Unchecking one type forces the other on. For example, from All, unchecking user
			// leaves System; checking user again gives All.
			if (!checked) {
				((CheckBox) findViewById(R.id.cb_system)).setChecked(true);
				filterType = FilterType.System;
			}
			else if (filterType == FilterType.System) {
				filterType = FilterType.All;
			}
		}
		else if (cid == R.id.cb_system) {
			if (!checked) {
				((CheckBox) findViewById(R.id.cb_user)).setChecked(true);
				filterType = FilterType.User;
			}
			else if (filterType == FilterType.User) {
				filterType = FilterType.All;
			}
		}
		else if (cid == R.id.button_none) {
			// Checking none resets every tag to state 0 and redraws the grid; unchecking it leaves
			// the tags as they are.
			if (checked) {
				GridView gv = (lib3c_full_size_grid_view) findViewById(R.id.gv_data);
				if (gv != null) {
					FilterGridAdapter appTagsAdapter = (FilterGridAdapter) gv.getAdapter();
					if (appTagsAdapter != null) {
						ArrayList<String> tags = appTagsAdapter.tags;
						for (String tag : tags) appTagsAdapter.tagStates.put(tag, 0);
						appTagsAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		else {
			// Any other compound button reporting here clears both none states.
			noneCheckBox.setChecked(false);
			noneCheckBox.setIndeterminate(false);
		}
	}

	@Override
	public final void onCheckedChanged2(lib3c_check_box check, Boolean isChecked) {
		// isChecked may be null; only an explicit true from a tag clears the none box.
		if (isChecked != null && isChecked) {
			noneCheckBox.setChecked(false);
			noneCheckBox.setIndeterminate(false);
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false lets SearchView run its default close handling.
		return false;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Empty text keeps the clear button visible and is reported as handled; other text is left
		// to SearchView.
		if (newText == null || newText.length() == 0) {
			closeButton.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		WifiOffDbHelper db = new WifiOffDbHelper(getApplicationContext());
		// History uses the same "app_filter" key as loadSuggestions. The suggestion cursor is
		// swapped only when addHistory reports a new entry, and the helper is closed at once.
		boolean foundNew = db.addHistory("app_filter", query);
		db.close();
		if (foundNew) {
			searchView.getSuggestionsAdapter().changeCursor(searchView.suggestions.getHistory("app_filter"));
		}
		ViewHelpers.hideKeyboard(this, searchView);
		return true;
	}

	@Override
	public final boolean onSuggestionClick(int position) {
		SearchHistoryAdapter cursorAdapter2 = (SearchHistoryAdapter) searchView.getSuggestionsAdapter();
		// A click submits, which runs onQueryTextSubmit and records history; onSuggestionSelect
		// below only fills in the text.
		searchView.setQuery(cursorAdapter2.getSearchString(position), true);
		return true;
	}

	@Override
	public final boolean onSuggestionSelect(int position) {
		SearchHistoryAdapter cursorAdapter2 = (SearchHistoryAdapter) searchView.getSuggestionsAdapter();
		searchView.setQuery(cursorAdapter2.getSearchString(position), false);
		return true;
	}
}
