/*
 * Shows a searchable list of translation strings for the current locale and lets the user export
 * or keep edits. onCreate starts a TranslationLoadTask tied to the translation_table list, and
 * every later handler reads keys, originals, translations and order back from that list's
 * TranslationAdapter, returning early while it is missing. Searching runs only when a query is
 * submitted from the action-bar SearchView: it scrolls to the next matching row after the first
 * visible one and wraps to the top. Stopping the activity hands keys and translations to
 * TranslationSaver, and the send menu item passes them to TranslationExporter.
 */
package lib3c.ui.settings.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import app.core.BaseActivity;
import app.core.TranslationAdapter;
import app.core.TranslationExporter;
import app.core.TranslationLoadTask;
import app.core.TranslationSaver;
import app.core.ViewHelpers;
import app.core.CommonUtils;

import ccc71.nm.R;

import java.util.Locale;

import lib3c.ui.widgets.lib3c_search_view;

public class lib3c_translate
		extends BaseActivity
		implements SearchView.OnQueryTextListener
{
	/**
	 * Assigned in onCreateOptionsMenu; onQueryTextSubmit collapses it after every search.
	 */
	public MenuItem	 searchMenuItem;
	public lib3c_search_view searchView;
	/**
	 * Read from the configuration in onCreate; used for the title and to lower-case translations
	 * and keys while searching.
	 */
	public Locale			locale;

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Call the super IMPORTANT!!!
		super.onCreate(savedInstanceState);

		setContentView(R.layout.at_translate);

		// get locale for sort & filter
		locale = getResources().getConfiguration().locale;
		
		// Title bar
		setTitle(getString(R.string.translation) + " - "
				+ locale.getDisplayLanguage());

		// create the adapter
		new TranslationLoadTask(this, 4).execute(this);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.at_menu_translate, menu);

		// create search view
		searchMenuItem = menu.findItem(R.id.menu_search);
		// Registers this activity as the query listener, which is how onQueryTextSubmit receives
		// submitted text.
		searchView = ViewHelpers.setupSearchView(this, 0,
				null, searchMenuItem, this, null, null);

		// enable submit
		searchView.setSubmitButtonEnabled(true);

		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Destroy search view
		if (searchView != null)
		{
			searchView.closeSuggestions();
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_send)
		{
            ListView translationTable = (ListView) findViewById(R.id.translation_table);
			if (translationTable == null)
				return true;
            TranslationAdapter translations = (TranslationAdapter) translationTable.getAdapter();
			if (translations == null)
				return true;
			// One slot per translation, left all null when it reaches the exporter.
			String[] languages = new String[translations.translations.length];
			new TranslationExporter(this, this, translations.keys,
					translations.translations, languages).executeUI();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		final ListView translationTable = (ListView) findViewById(R.id.translation_table);
		if (translationTable != null)
			translationTable.requestFocus();
	}

	@Override
	public final boolean onQueryTextSubmit(String s)
	{
		String textSearch;

		if (s.length() == 0)
		{
			// Make sure we remove this
			textSearch = null;
		}
		else
		{
			// The query is lower-cased with the default locale, while rows are lower-cased with
			// the activity locale or, for originals, Locale.US; matching is a plain substring
			// test.
			textSearch = s.toLowerCase(Locale.getDefault());
		}
		ListView translationTable = (ListView) findViewById(R.id.translation_table);
		if (translationTable != null)
		{
			TranslationAdapter translations = (TranslationAdapter) translationTable.getAdapter();
			if (translations != null)
			{
				// search process from top to bottom
				
				int lineSearch = 0;
				// start searching from current position + 1
				lineSearch += translationTable.getFirstVisiblePosition() + 1;
	
				// Search needs the activity's locale through the adapter's activityRef; if that
				// yields null, no row is searched and the not-found toast is shown.
				lib3c_translate activity = translations.activityRef.get();
				// look for line to select
				if (activity != null)
				{
					String[] keys = translations.keys;
					String[] origs = translations.originals;
					String[] news = translations.translations;
					int[] order = translations.order;
					// Example: if row 5 is the first visible, the first pass scans rows 6 to the
					// end and the wrap-around pass scans rows 0 to 5, so repeated submits step
					// through matches.
					boolean gotPosition = false;
					// 1 - search through lower parts
					for (int i = lineSearch; i < keys.length; i++)
					{
						// Rows are visited in display order: order maps a list position to an
						// index in the parallel keys, originals and translations arrays. Each row
						// is checked against its translation, then its original, then its key, and
						// the first hit wins.
						String name = news[order[i]].toLowerCase(activity.locale);
						if (name.contains(textSearch))
						{
							lineSearch = i;
							gotPosition = true;
							break;
						}
						name = origs[order[i]];
						if (name != null)
						{
    						name = name.toLowerCase(Locale.US);
    						if (name.contains(textSearch))
    						{
    							lineSearch = i;
    							gotPosition = true;
    							break;
    						}
						}
						name = keys[order[i]];
						if (name != null)
						{
    						name = name.toLowerCase(activity.locale);
    						if (name.contains(textSearch))
    						{
    							lineSearch = i;
    							gotPosition = true;
    							break;
    						}
						}
					}
					// 2 - search through upper parts
					if (!gotPosition)
					{
						// The wrap-around pass stops at the start row and compares only the
						// translated and original text of each row.
						for (int i = 0; i < lineSearch; i++)
						{
							String name = news[order[i]].toLowerCase(activity.locale);
							if (name.contains(textSearch))
							{
								lineSearch = i;
								gotPosition = true;
								break;
							}
							String name2 = origs[order[i]];
							if (name2 != null)
							{
								name = name2.toLowerCase(Locale.US);
								if (name.contains(textSearch))
								{
									lineSearch = i;
									gotPosition = true;
									break;
								}
							}
						}
					}
					// -1 marks no match, which selects the toast instead of scrolling.
					if (!gotPosition)
						lineSearch = -1;
				}
				else
				{
					Log.w("3c.ui", "Can't search!");
					lineSearch = -1;
				}
	
				if (lineSearch != -1)
				{
					translationTable.setSelection(lineSearch);
					// An offset of 0 puts the matching row at the top edge, which is also where
					// the next search starts counting from.
					translationTable.setSelectionFromTop(lineSearch, 0);
				}
				else
				{
					CommonUtils.showToastRes(this, R.string.text_search_nothing_found);
				}
			}
		}
		// Runs whether or not a match was found, closing the search field.
		searchMenuItem.collapseActionView();
		return true;
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		// Save Translation
		ListView translationTable = (ListView) findViewById(R.id.translation_table);
		if (translationTable == null)
			return;
		TranslationAdapter translations = (TranslationAdapter) translationTable.getAdapter();
		if (translations == null)
			return;
		if (translations.translations == null)
			return;
		// Runs on every stop once the adapter holds a translations array; a missing list, adapter
		// or array skips it.
		new TranslationSaver(this, new Object[] { translations.keys, translations.translations });
	}

	@Override
	public final boolean onQueryTextChange(String newText)
	{
		// Returning false leaves text changes to the SearchView's default handling, so nothing is
		// filtered while typing.
		return false;
	}

	@Override
	public final String getHelpURL()
	{
		return "https://help.example/wp/?page_id=276";
	}
}
