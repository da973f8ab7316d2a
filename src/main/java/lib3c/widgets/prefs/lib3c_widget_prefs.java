/*
 * Builds the settings screen for home-screen widgets, with a swipeable preview gallery above the
 * preference list. The static widget_id picks which widget is being edited, and the gallery
 * switches it. On each switch the code saves the old widget's settings, loads the new one's, then
 * rebuilds the screen through prepareWidgetsSettings, createWidgetsSettings and
 * updateWidgetsSettings in that order. Saved configurations are single-line text files named after
 * the widget type under the app's widgets data folder, and they can be loaded back or
 * bulk-imported from a zip. Refresh-rate changes clear graph history and ask the widgets service
 * to reschedule its updates, and the screen also offers entries for home-screen and pinned
 * shortcuts.
 */
package lib3c.widgets.prefs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.core.AlertBuilder;
import app.core.AppHelper;
import app.core.BackgroundTask4;
import app.core.BackgroundThread;
import app.core.BrowseListenerBase;
import app.core.DateFormats;
import app.core.WidgetsServiceConnection;
import app.core.FileChooserDialog;
import app.core.FileEntryInfo;
import app.core.FileFactory;
import app.core.FileHandle;
import app.core.FileUtils;
import app.core.LicenseCheck;
import core.PathStringUtil;
import app.core.StorageLocator;
import app.core.StorageVolume2;
import app.core.UiHelper;
import app.core.CommonUtils;
import app.core.ViewHelpers;
import app.core.WidgetsInterface;
import core.ZipVolumeCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lib3c.lib3c_root;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.shortcuts.lib3c_shortcut_create;
import lib3c.ui.widgets.lib3c_edit_text;
import lib3c.widgets.R;
import lib3c.widgets.db.lib3c_widget_gfx_table;
import lib3c.widgets.lib3c_widget_base;
import lib3c.widgets.lib3c_widgets;

public class lib3c_widget_prefs extends lib3c_widget_base_prefs {
	/**
	 * Owning settings activity. onCreatePreferences sets it, and the gallery, shortcut and result
	 * handlers all read it through this field.
	 */
	public              lib3c_ui_settings setting;
	/**
	 * Screen last passed to createWidgetsSettings. onActivityResult keeps it so it can rebuild the
	 * pin-shortcut entries after the shortcut activity returns.
	 */
	private             PreferenceScreen  current_preference;
	private             int               widgets_count;
	/**
	 * Gallery arrows. They are hidden at the ends of the gallery and may stay null when the
	 * inflated layout lacks them.
	 */
	private             AppCompatImageView navigate_next;
	private             AppCompatImageView navigate_previous;
	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to tell a returning
	 * shortcut activity from a finished share.
	 */
	public final        int               RESULT_WIDGET_SHARE    = 8;
	public final        int               RESULT_ADD_SHORTCUT    = 532;

	/**
	 * Chooser callback that applies a saved configuration file to the widget being edited. It does
	 * the work on a background task and reports back on the UI thread.
	 */
	private class WidgetLoadBrowser extends BrowseListenerBase {

		@Override
		public void onSelected(FileHandle file) {
			new BackgroundTask4<Void, Void, Void>() {
				// Set only once every step in doInBackground has run without an exception, and
				// onPostExecute picks the toast from it.
				boolean loaded;

				@Override
				public Void doInBackground(Void... args) {
					BufferedReader reader = null;
					try {
						// Only the first line is read, which matches the single config line plus
						// newline that saveNamedWidget writes.
						reader = new BufferedReader(new FileReader(file.getPath()), 512);
						setWidgetConfigString(widget_id, reader.readLine());

						// Clear widget graphs info
						lib3c_widget_gfx_table db = new lib3c_widget_gfx_table(setting);
						// The stored graph points belong to the old configuration, so this
						// widget's history is dropped before the service redraws it.
						db.clearHistory(widget_id);
						db.close();
						// Update graphs info if gfx type widget
						WidgetsServiceConnection dr = WidgetsServiceConnection.connect(setting);
						// When no service connection or interface is available, the service is
						// simply not notified, but the load still counts as a success.
						if (dr != null) {
							WidgetsInterface ws = (WidgetsInterface) dr.service;
							if (ws != null) {
								try {
									ws.updateWidgetSettings(widget_id);
								}
								catch (RemoteException ignored) {
								}
							}
						}
						WidgetsServiceConnection.disconnect(setting, dr);
						loaded = true;
						return null;
					}
					catch (Exception e) {
						return null;
					}
					finally {
						if (reader != null) {
							try {
								reader.close();
							}
							catch (IOException ignored) {
							}
						}
					}
				}

				@Override
				public void onPostExecute(Void result_code) {
					// Refreshes the gallery's current preview when the gallery exists, and
					// otherwise the single preview.
					if (loaded) {
						CommonUtils.showToastRes(setting, R.string.text_widget_loaded);
						if (wg != null)
							wg.refreshCurrentPreview();
						else
							refreshWidgetPreview();
					}
					else
						CommonUtils.showToastRes(setting, R.string.text_widget_loaded_ko);
				}

			}.execute();
		}
	}

	/**
	 * Chooser callback for importing widget configurations from a zip. The zip is first checked
	 * for entries whose names start with Widget_, and is only extracted into the widgets data
	 * folder when at least one is found.
	 */
	private class WidgetImportBrowser extends BrowseListenerBase {

		@Override
		public void onSelected(FileHandle rg) {
			final String file_path = rg.getParentPath();
			new BackgroundTask4<Void, Void, Void>() {
				String  file_name;
				boolean settings_ok;
				boolean success;

				@Override
				public Void doInBackground(Void... args) {
					// Extraction target, the same folder that showWidgetSelectBrowser lists and
					// saveNamedWidget writes into.
					String target = AppHelper.getDataDirectory(setting) + "/widgets";

					// Open the zip file to read the entries
					FileHandle src = AppHelper.openFileSource(file_path);
					file_name = src.getName();
					StorageVolume2 zip = ZipVolumeCache.openVolume(file_path);

					// And check if we have Widget_ files
					ArrayList<FileEntryInfo> entries = zip.listEntries();
					// A null entry list leaves settings_ok false, so nothing is extracted and the
					// failed-settings toast is shown.
					if (entries != null) {
						int count = entries.size();
						for (int i = 0; i < count; i++) {
							String name = entries.get(i).getName();
							if (name.startsWith("Widget_"))
								settings_ok = true;
						}
					}

					// Close that zip
					synchronized (ZipVolumeCache.openCounts) {
						// openVolumes and openCounts are parallel lists matched by index and
						// guarded by the openCounts lock. Null volumes are pruned, and i-- keeps
						// the loop from skipping the element that slides into the freed slot.
						for (int i = 0; i < ZipVolumeCache.openVolumes.size(); i++) {
							StorageVolume2 p = ZipVolumeCache.openVolumes.get(i);
							if (p == null) {
								ZipVolumeCache.openCounts.remove(i);
								ZipVolumeCache.openVolumes.remove(i);
								i--;
							}
							else if (p.equals(zip)) {
								// Drops this scan's reference. With a count of 2 the entry stays
								// at 1 and the volume stays open. With a count of 1 it reaches 0,
								// so both list entries are removed and the volume is closed.
								int count = ZipVolumeCache.openCounts.get(i) - 1;
								if (count == 0) {
									ZipVolumeCache.openVolumes.remove(i);
									ZipVolumeCache.openCounts.remove(i);
									zip.close();
								}
								else {
									ZipVolumeCache.openCounts.set(i, count);
								}
								break;
							}
						}
					}

					// Inform of progress
					publishProgress();

					// Extract the zip
					if (settings_ok) {
						// success depends only on extractZip not returning -1, so an extraction
						// that copies zero entries still counts as a success.
						long count = FileUtils.extractZip(setting, file_path, "", target);
						success = count != -1;
					}

					return null;
				}

				@Override
				public void onPostExecute(Void result_code) {
					// Skips all toasts once the activity is finishing.
					if (setting.isFinishing()) {
						return;
					}

					if (success) {
						// Successful restore
						CommonUtils.showToast(setting, getString(ccc71.nm.R.string.text_imported_file) + " " + file_name);
					}
					else if (!settings_ok) {
						CommonUtils.showToastRes(setting, ccc71.nm.R.string.text_failed_import_settings);
					}
					else {
						// Failed restore
						CommonUtils.showToast(setting, getString(ccc71.nm.R.string.text_failed_import_file) + " " + file_name);
					}
				}

				@Override
				public void onProgressUpdate(Void... values) {
					CommonUtils.showToast(setting, getString(ccc71.nm.R.string.text_importing_file) + " " + file_name);
				}
			}.executeUI();
		}
	}

	/**
	 * Configures the preference screen for the widget in widget_id. It wires refresh-rate
	 * handlers, hides entries that do not apply to the widget type or the platform version, and
	 * sets up the save, load, share, import and shortcut actions. The local setting shadows the
	 * field and holds the same activity.
	 */
	private void createWidgetsSettings(PreferenceScreen pref) {
		lib3c_ui_settings setting = (lib3c_ui_settings) getActivity();
		// Kept so onActivityResult can rebuild the pin-shortcut entries on the same screen.
		current_preference = pref;

		// Setup refresh rate
		setting.restorePreference(R.string.PREFSKEY_WIDGET_REFRESH_RATE);
		// The refresh-rate entry may be missing from the screen, so each block below checks its
		// lookup for null before using it.
		Preference refresh_rate = pref.findPreference(getString(R.string.PREFSKEY_WIDGET_REFRESH_RATE));
		if (refresh_rate != null) {
			int rate = lib3c_widgets.getWidgetRefreshRate(setting);
			updateWidgetRefreshRatePref(refresh_rate, rate);
			// Refresh-rate changes are gated behind a licence id. An accepted change goes to
			// applyRefreshRate, which updates the summary and reschedules.
			setting.disableProOnly(pref, R.string.PREFSKEY_WIDGET_REFRESH_RATE, LicenseCheck.createInAppsHelper().getRateID(), (preference, newValue) -> applyRefreshRate(preference, newValue));
		}

		// Setup gfx refresh rate
		ListPreference gfx_refresh_rate = (ListPreference) pref.findPreference(getString(R.string.PREFSKEY_WIDGET_GFX_REFRESH_RATE));
		// The gfx rate titles depend on the widget's cell width, so the title shows the width as
		// "Nx1" and each entry's text is rebuilt for that width.
		if (gfx_refresh_rate != null) {
			int width = lib3c_widgets.getCurrentWidgetCellWidth(setting, widget_id);
			gfx_refresh_rate.setTitle(getString(R.string.prefs_title_widget_gfx_refresh_rate) + " (" + width + "x1)");
			setWidgetGfxRefreshRates(gfx_refresh_rate, width);
			setting.disableProOnly(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_RATE, LicenseCheck.createInAppsHelper().getRateID(), (preference, newValue) -> applyGfxRefreshRateChange(setting, pref, preference, newValue));
			refreshWidgetPreview();
		}

		// Setup gfx refresh standby
		setting.disableProOnly(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY, LicenseCheck.createInAppsHelper().getRateID());
		setting.restorePreference(R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY);

		// The standby option only matters for gfx refresh rates of 60 seconds or more.
		// applyGfxRefreshRateChange follows the same 60-second rule when the value changes.
		if (lib3c_widgets.getWidgetGfxRefreshRate(setting) < 60) {
			setting.removePreference(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY, null);
		}

		setting.restorePreference(R.string.PREFSKEY_WIDGETS_ADD);
		setting.restorePreference(R.string.PREFSKEY_WIDGETS_LOOK);
		setting.restorePreference(R.string.PREFSKEY_WIDGETS);
		setting.restorePreference(R.string.PREFSKEY_WIDGETS_CONTENT);
		setting.restorePreference(R.string.PREFSKEY_WIDGET_LOAD);
		setting.restorePreference(R.string.PREFSKEY_WIDGET_SAVE);
		setting.restorePreference(R.string.PREFSKEY_WIDGET_SHARE);
		
		// Setup content
		loadWidgetPreferences();
		
		// With no widgets placed, the else branch strips every per-widget entry and keeps only the
		// global ones.
		if  (lib3c_widget_base.has_widgets(setting)) {
			// Load widgets
			Preference load = pref.findPreference(getString(R.string.PREFSKEY_WIDGET_LOAD));
			if (load != null)
				load.setOnPreferenceClickListener(preference -> showWidgetSelectBrowser(setting, preference));

			// Save widget
			Preference save = pref.findPreference(getString(R.string.PREFSKEY_WIDGET_SAVE));
			if (save != null)
				save.setOnPreferenceClickListener(preference -> showSaveNameDialog(setting, preference));

			// Share widget
			Preference share = pref.findPreference(getString(R.string.PREFSKEY_WIDGET_SHARE));
			if (share != null)
				share.setOnPreferenceClickListener(preference -> showShareDialog(setting, preference));
	
			// Refresh rate only on widget that use it
			setting.restorePreference(R.string.PREFSKEY_WIDGET_REFRESH_RATE);
			setting.restorePreference(R.string.PREFSKEY_WIDGET_GFX_REFRESH_RATE);
			setting.restorePreference(R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY);
				
			// Types not listed keep all three refresh entries. The small widgets lose only the gfx
			// entries, and the T types lose every refresh entry.
			lib3c_widgets.WidgetTypes widget_type = lib3c_widgets.getWidgetType(setting, widget_id);
			switch (widget_type) {
				case Widget_1x1:
				case Widget_2x1:
				case Widget_Single:
					setting.removePreference(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_RATE, null);
					setting.removePreference(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY, null);
					break;
				case Widget_T1x1:
				case Widget_T4X1:
					setting.removePreference(pref, R.string.PREFSKEY_WIDGET_REFRESH_RATE, null);
					setting.removePreference(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_RATE, null);
					setting.removePreference(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY, null);
					break;
			}
	
			// Widgets exist, so the add-widget entry is removed from the screen.
			setting.removePreference(pref, R.string.PREFSKEY_WIDGETS_ADD, null);
		}
		else {
			// No widget available
			setting.removePreference(pref, R.string.PREFSKEY_WIDGET_LOAD, null);
			setting.removePreference(pref, R.string.PREFSKEY_WIDGET_SAVE, null);
			setting.removePreference(pref, R.string.PREFSKEY_WIDGET_SHARE, null);
			setting.removePreference(pref, R.string.PREFSKEY_WIDGETS_CONTENT, null);
			setting.removePreference(pref, R.string.PREFSKEY_WIDGET_REFRESH_RATE, null);
			setting.removePreference(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_RATE, null);
			setting.removePreference(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY, null);
			
			// Widgets parameters
			Preference widget_look_category = pref.findPreference(getString(R.string.PREFSKEY_WIDGETS_LOOK));
			if (widget_look_category != null)
				setting.removePreference(pref, R.string.PREFSKEY_WIDGETS_LOOK, widget_look_category);
		}
		
		// Import widget(s)
		Preference load = pref.findPreference(getString(R.string.PREFSKEY_WIDGET_IMPORT));
		if (load != null)
			load.setOnPreferenceClickListener(preference -> showImportBrowser(setting, preference));

		// Add home shortcut
		Preference add = pref.findPreference(getString(R.string.PREFSKEY_WIDGET_ADD_HOME));
		if (add != null) {
			// Shortcut creation from this entry needs API 26 (Android O). On older versions the
			// entry is removed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				add.setOnPreferenceClickListener(preference -> startShortcutCreate(setting, preference));
			else
				setting.removePreference(pref, R.string.PREFSKEY_WIDGET_ADD_HOME, add);
		}

		// Add pin shortcut(s)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// Pin slots are built from the existing dynamic shortcuts. Slot 1 is always shown, and
			// slot k is shown only when at least k-1 shortcuts exist. With 2 shortcuts, slots 1
			// and 2 edit them, slot 3 offers a new pin, and slot 4 is removed because 2 < 3.
			ShortcutManager sm = setting.getSystemService(ShortcutManager.class);
			List<ShortcutInfo> si = sm.getDynamicShortcuts();
			prepareShortcutPin(pref, R.string.PREFSKEY_WIDGET_PIN_SHORTCUT, !si.isEmpty() ? si.get(0) : null, false);
			prepareShortcutPin(pref, R.string.PREFSKEY_WIDGET_PIN_SHORTCUT2, si.size() > 1 ? si.get(1) : null, si.isEmpty());
			prepareShortcutPin(pref, R.string.PREFSKEY_WIDGET_PIN_SHORTCUT3, si.size() > 2 ? si.get(2) : null, si.size() < 2);
			prepareShortcutPin(pref, R.string.PREFSKEY_WIDGET_PIN_SHORTCUT4, si.size() > 3 ? si.get(3) : null, si.size() < 3);
		}
		else {
			setting.removePreference(pref, R.string.PREFSKEY_WIDGET_PIN_SHORTCUT, null);
			setting.removePreference(pref, R.string.PREFSKEY_WIDGET_PIN_SHORTCUT2, null);
			setting.removePreference(pref, R.string.PREFSKEY_WIDGET_PIN_SHORTCUT3, null);
			setting.removePreference(pref, R.string.PREFSKEY_WIDGET_PIN_SHORTCUT4, null);
		}
	}

	/**
	 * Handles results of the activities started here. A shortcut result on API 30+ rebuilds the
	 * four pin slots with the same rule as createWidgetsSettings. A share result removes the
	 * cached zip.
	 */
	@SuppressLint( "StringFormatInvalid" )
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == RESULT_ADD_SHORTCUT) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
			// Add pin shortcut(s)
			ShortcutManager sm = setting.getSystemService(ShortcutManager.class);
			List<ShortcutInfo> si = sm.getDynamicShortcuts();
			prepareShortcutPin(current_preference, R.string.PREFSKEY_WIDGET_PIN_SHORTCUT, !si.isEmpty() ? si.get(0) : null, false);
			prepareShortcutPin(current_preference, R.string.PREFSKEY_WIDGET_PIN_SHORTCUT2, si.size() > 1 ? si.get(1) : null, si.isEmpty());
			prepareShortcutPin(current_preference, R.string.PREFSKEY_WIDGET_PIN_SHORTCUT3, si.size() > 2 ? si.get(2) : null, si.size() < 2);
			prepareShortcutPin(current_preference, R.string.PREFSKEY_WIDGET_PIN_SHORTCUT4, si.size() > 3 ? si.get(3) : null, si.size() < 3);
		}
		else if (requestCode == RESULT_WIDGET_SHARE) {
			// When the plain delete fails, the path is passed on to lib3c_root.A.
			File zip_file = new File(AppHelper.getDataDirectory(getActivity()) + "/cache/at_widgets.zip");
			if (!zip_file.delete()) {
				lib3c_root.A(zip_file.getPath(), false);
			}
		}
	}

	/**
	 * Inflates the widget preference XML, then builds the screen once the host activity is known.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String name) {
		setPreferencesFromResource(R.xml.at_hcs_widgets, name);

		// Get our parent context
		setting = (lib3c_ui_settings) getActivity();
		if (setting != null)
			createWidgetsSettings(getPreferenceScreen());
	}
	
	/**
	 * Inserts the gallery layout at the top of the preference list. This only happens when the
	 * base view is a LinearLayout, otherwise the view is returned unchanged.
	 */
	@NonNull
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// A light or dark gallery layout is picked to match the app theme.
		if (view instanceof LinearLayout) {
			// Create gallery
			ViewGroup vg = (ViewGroup) inflater.inflate(AppHelper.isLightTheme() ? R.layout.at_widget_gallery_preview_preference_light : R.layout.at_widget_gallery_preview_preference, container, false);
			((LinearLayout) view).addView(vg, 0);

			navigate_next = vg.findViewById(R.id.preview_next);
			if (navigate_next != null) {
				navigate_next.setOnClickListener(v -> navigateNext(v));
			}

			navigate_previous = vg.findViewById(R.id.preview_previous);
			if (navigate_previous != null) {
				navigate_previous.setOnClickListener(v -> navigatePrevious(v));
			}

			// wg is the gallery field that other methods null-check. initWidgetGallery then
			// rebuilds the preferences a second time and binds the gallery to widget_id.
			wg = vg.findViewById(R.id.widget_gallery);
			initWidgetGallery(wg, getPreferenceScreen());
		}

		return view;
	}

	@Override
	public String getHelpURL() {
		return "https://help.example/wp/?page_id=314";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Saves the current widget's settings before the fragment pauses. It then asks the widgets
	 * service, on a background thread, to reschedule in case a refresh rate changed. Failures are
	 * only logged.
	 */
	@Override
	public void onPause() {
		// Make sure we save all our preferences
		saveWidgetPreferences();
		super.onPause();
		// Signal the updater of possible refresh rate change
		new BackgroundThread() {

			@Override
			public void runThread() {
				WidgetsServiceConnection dr = null;
				try {
					dr = WidgetsServiceConnection.connect(getActivity());
					if (dr != null) {
						WidgetsInterface ws = (WidgetsInterface) dr.service;
						if (ws != null)
							ws.updateScheduling();
					}
				}
				catch (Exception e) {
					Log.e("3c.widgets", "Failed to update widgets scheduler", e);
				}
				WidgetsServiceConnection.disconnect(getActivity(), dr);
			}
		}.start();
	}

	/**
	 * Redraws the preview on return, since a widget's settings may have changed elsewhere in the
	 * meantime.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshWidgetPreview();
	}

	/**
	 * Rewrites each gfx refresh-rate entry to show how much time a full graph covers. The time is
	 * the number of history points, which is width times 36 and doubled on large screens,
	 * multiplied by the rate in seconds. Only the first six entries are rewritten.
	 */
	public void setWidgetGfxRefreshRates(ListPreference gfx_refresh_rate, int widget_width) {
		String every = getString(ccc71.nm.R.string.text_every).toLowerCase(Locale.getDefault());
		String[] suffixes = getResources().getStringArray(R.array.settings_widget_gfx_refresh_rates);
		CharSequence[] descriptions = gfx_refresh_rate.getEntries();

		// Number of history points shown by a widget of this width
		int points = widget_width * 36 * (ViewHelpers.isLargeScreen(getActivity()) ? 2 : 1);
		// The rates in seconds, matched by index to the entries and to the suffix array.
		int[] rates = {60, 120, 300, 600, 900, 1800};
		// Caps the loop at the six known rates so a longer entries array cannot index past rates.
		int count = Math.min(descriptions.length, 6);
		for (int i = 0; i < count; i++) {
			StringBuilder title = new StringBuilder();
			// Worked example for width 4 on a normal screen. The widget holds 144 points, so at 60
			// s that gives 8640 s, which is 144 min, shown as 2 hours and 24 minutes.
			long secs = (long) points * rates[i];
			String duration;
			// A width of 0 gives 0 seconds, and that case is shown as "n/a".
			if (secs != 0L && secs != Long.MAX_VALUE) {
				StringBuilder time = new StringBuilder();
				boolean negative;
				if (secs < 0L) {
					secs = -secs;
					negative = true;
				}
				else {
					negative = false;
				}
				// Under a minute the value is shown in seconds. Otherwise the minutes are appended
				// first, and larger units are inserted in front of them.
				if (secs >= 60L) {
					long minutes = secs / 60L;
					long minute_part = minutes % 60L;
					time.append(minute_part);
					time.append(DateFormats.minuteUnitLabel);
					long hours = minutes / 60L;
					if (hours != 0L) {
						// Once hours are present, minutes below 10 get a leading zero, so 2 h 5
						// min reads "2h05m"-style.
						if (minute_part < 10L) {
							time.insert(0, "0");
						}
						long hour_part = hours % 24L;
						time.insert(0, DateFormats.hourUnitLabel);
						time.insert(0, hour_part);
						long days = hours / 24L;
						// At 1800 s the same widget covers 259200 s, which is 3 days and 0 hours.
						// Text is inserted for days, then everything from one character past the
						// start of the hour label is deleted. This drops the minutes and keeps
						// days and hours.
						if (days != 0L) {
							time.insert(0, DateFormats.dayUnitLabel);
							time.insert(0, days);
							// Keep only days and hours
							time.delete(time.indexOf(DateFormats.hourUnitLabel) + 1, time.length());
						}
					}
				}
				else {
					time.append(secs);
					time.append('s');
				}
				// A negative time can only come from a negative width, and it keeps its sign in
				// front.
				if (negative) {
					time.insert(0, "-");
				}
				duration = time.toString();
			}
			else {
				duration = "n/a";
			}
			// The entry text is the duration and the lowercased "every" word, followed by that
			// rate's suffix. It is written back into the array taken from getEntries.
			PathStringUtil.appendParts(title, duration, " ", every, " ");
			descriptions[i] = title.append(suffixes[i]).toString();
		}
	}

	/**
	 * Rates below 30 seconds get the warning summary, coloured red over its whole length. Any
	 * other rate gets the normal summary.
	 */
	public void updateWidgetRefreshRatePref(Preference pref, int rate) {
		if (rate < 30) {
			SpannableString warning = new SpannableString(getResources().getString(ccc71.nm.R.string.prefs_summary_refresh_rate_warning));
			warning.setSpan(new ForegroundColorSpan(Color.RED), 0, warning.length(), 0);
			pref.setSummary(warning);
		}
		else {
			pref.setSummary(getResources().getString(R.string.prefs_summary_widget_refresh_rate));
		}
	}
	
	/**
	 * Change listener for the widget refresh rate. The new value arrives as a string and is parsed
	 * to an int for the summary.
	 */
	private boolean applyRefreshRate(Preference preference, Object newValue) {
		updateWidgetRefreshRatePref(preference, Integer.parseInt((String) newValue));
		// Signal the updater of possible refresh rate change
		new BackgroundThread() {
			@Override
			public void runThread() {
				WidgetsServiceConnection dr = null;
				try {
					dr = WidgetsServiceConnection.connect(getActivity());
					if (dr != null) {
						WidgetsInterface ws = (WidgetsInterface) dr.service;
						if (ws != null)
							ws.updateScheduling();
					}
				}
				catch (Exception e) {
					Log.e("3c.widgets", "Failed to update scheduler", e);
				}
				WidgetsServiceConnection.disconnect(getActivity(), dr);
			}
		}.start();
		// Returning true lets the preference store the new value.
		return true;
	}

	/**
	 * Change listener for the gfx refresh rate. It updates the standby checkbox and may lower the
	 * widget refresh rate to match the new value. It then clears graph history for every gfx
	 * widget and reschedules before redrawing the preview.
	 */
	private boolean applyGfxRefreshRateChange(lib3c_ui_settings setting, PreferenceScreen pref, Preference preference, Object newValue) {
		int newint = Integer.parseInt((String) newValue);
		setting.restorePreference(R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY);
		// Below 60 seconds standby is unchecked and disabled, matching the removal rule in
		// createWidgetsSettings.
		if (newint < 60) {
			CheckBoxPreference standby_widget_refresh_rate = (CheckBoxPreference) pref.findPreference(getString(R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY));
			if (standby_widget_refresh_rate != null) {
				standby_widget_refresh_rate.setEnabled(false);
				standby_widget_refresh_rate.setChecked(false);
			}
		}
		else {
			CheckBoxPreference standby_widget_refresh_rate = (CheckBoxPreference) pref.findPreference(getString(R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY));
			if (standby_widget_refresh_rate != null) {
				standby_widget_refresh_rate.setEnabled(true);
			}
		}
		// Example: a gfx rate of 30 with a widget refresh rate of 60 lowers this widget's refresh
		// rate to 30. A gfx rate of 120 leaves it unchanged.
		if (newint < lib3c_widgets.getWidgetRefreshRate(setting)) {
			lib3c_widgets.setWidgetRefreshRate(setting, widget_id, newint);
		}
		// All gfx widgets share the new rate, so each one's old history is dropped, not just the
		// history of the widget being edited.
		new BackgroundTask4<Void, Void, Void>() {
			
			@Override
			public Void doInBackground(Void... args) {
				// Clear widget graphs info
				lib3c_widget_gfx_table db = new lib3c_widget_gfx_table(setting);
				ArrayList<Integer> ids = lib3c_widget_base.getGfxWidgetIds(setting);
				for (int id : ids) {
					// Then clear history
					db.clearHistory(id);
				}
				db.close();
				// Update all widgets
				WidgetsServiceConnection dr = null;
				try {
					dr = WidgetsServiceConnection.connect(getActivity());
					if (dr != null) {
						WidgetsInterface ws = (WidgetsInterface) dr.service;
						if (ws != null)
							ws.updateScheduling();
					}
				}
				catch (Exception e) {
					Log.e("3c.widgets", "Failed to update scheduler", e);
				}
				WidgetsServiceConnection.disconnect(getActivity(), dr);
				return null;
			}
			
			@Override
			public void onPostExecute(Void result) {
				refreshWidgetPreview();
			}
		}.execute();
		return true;
	}

	/**
	 * Chooser filter that keeps files named "<type>_...", which is the prefix saveNamedWidget
	 * gives saved configs. The path argument is not consulted.
	 */
	private static boolean matchesWidgetType(lib3c_widgets.WidgetTypes type, File path, String name) {
		String p = type.toString();

		if (!name.startsWith(p + "_"))
			return false;

		return true;
	}

	// Click handlers as PrefClickHandler calls them
	public static boolean onWidgetSelectClick(lib3c_widget_prefs prefs, lib3c_ui_settings setting, Preference preference) { return prefs.showWidgetSelectBrowser(setting, preference); }
	/**
	 * Static entry points that take the fragment and activity explicitly. Each one forwards to the
	 * matching private handler and returns its false result.
	 */
	public static boolean onSaveClick(lib3c_widget_prefs prefs, lib3c_ui_settings setting, Preference preference) { return prefs.showSaveNameDialog(setting, preference); }
	public static boolean onShareClick(lib3c_widget_prefs prefs, lib3c_ui_settings setting, Preference preference) { return prefs.showShareDialog(setting, preference); }
	public static boolean onImportClick(lib3c_widget_prefs prefs, lib3c_ui_settings setting, Preference preference) { return prefs.showImportBrowser(setting, preference); }
	public static boolean onAddShortcutClick(lib3c_widget_prefs prefs, lib3c_ui_settings setting, Preference preference) { return prefs.startShortcutCreate(setting, preference); }

	/**
	 * Opens a file chooser on the widgets data folder, filtered to configs saved from the same
	 * widget type as the one being edited.
	 */
	private boolean showWidgetSelectBrowser(lib3c_ui_settings setting, Preference preference) {
		lib3c_widgets.WidgetTypes t = lib3c_widgets.getWidgetType(setting, widget_id);
		FileChooserDialog chooser = new FileChooserDialog(setting, getString(R.string.text_widget_select), AppHelper.getDataDirectory(setting) + "/widgets/", false,
				new WidgetLoadBrowser());
		chooser.resetFilters();

		// The type is read once here, so the filter keeps using it even if the gallery switches
		// widgets while the chooser is open.
		chooser.filter = (path, name) -> matchesWidgetType(t, path, name);

		chooser.show();
		// Returning false leaves default click handling in place. Every click handler here does
		// the same.
		return false;
	}

	/**
	 * Positive-button action of the name dialog. It writes the config captured when the dialog
	 * opened to "<type>_<name>" in the widgets folder.
	 */
	private void saveNamedWidget(EditText nameView, lib3c_ui_settings setting, lib3c_widgets.WidgetTypes type, String config_info, DialogInterface dialog, int which) {
		String name = nameView.getText().toString();
		// An empty name shows the failure toast and writes nothing.
		if (name.length() == 0) {
			CommonUtils.showToastRes(setting, R.string.text_widget_saved_ko);
			return;
		}
		// Matching the type prefix lets matchesWidgetType show this file only for widgets of the
		// same type.
		final String target = FileFactory.createFile(AppHelper.getDataDirectory(setting), "widgets/" + type.toString() + "_" + name);
		
		// Save the widget to that file
		new BackgroundTask4<Void, Void, Void>() {
			boolean saved;

			@Override
			public Void doInBackground(Void... args) {
				BufferedWriter writer = null;
				try {
					// FileWriter creates the file or replaces an existing one with the same name.
					writer = new BufferedWriter(new FileWriter(target), 512);
					writer.write(config_info + "\n");
					writer.close();
					// Set only after the write and close both succeed. An IOException is logged
					// and leaves the failure toast.
					saved = true;
				}
				catch (IOException e) {
					Log.e("3c.widgets", "Failed to save widget config", e);
				}
				finally {
					if (writer != null) {
						try {
							writer.close();
						}
						catch (IOException ignored) {
						}
					}
				}
				return null;
			}
			
			@Override
			public void onPostExecute(Void result) {
				CommonUtils.showToastRes(setting, saved ? R.string.text_widget_saved : R.string.text_widget_saved_ko);
			}
		}.execute();
	}
	
	/**
	 * Asks for a name, then saves the current widget's config through saveNamedWidget.
	 */
	private boolean showSaveNameDialog(lib3c_ui_settings setting, Preference preference) {
		// The config and type are taken now, when the dialog opens, not when the user confirms it.
		final String config_info = getWidgetConfigString(widget_id);
		final lib3c_widgets.WidgetTypes type = lib3c_widgets.getWidgetType(setting, widget_id);

		// Get name
		lib3c_edit_text input = new lib3c_edit_text(setting);
		// The default name is a file timestamp, so repeated saves get distinct names unless the
		// user edits them.
		input.setText(DateFormats.fileTimestampFormat.format(new Date()));
		// The visible-password variation together with the no-suggestions flag turns off keyboard
		// suggestions and autocorrect for the file name.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		AlertBuilder builder = new AlertBuilder(setting);
		builder.setTitle(R.string.text_widget_name);
		// Set the layout from code
		builder.setView(input);
		// Only the positive button saves. The negative button just closes the dialog.
		builder.setPositiveButton(ccc71.nm.R.string.text_yes, (dialog, which) -> saveNamedWidget(input, setting, type, config_info, dialog, which));
		builder.setNegativeButton(ccc71.nm.R.string.text_no, null);
		builder.show(true);
		UiHelper.focusAndSelectText(setting, input);
		return false;
	}

	/**
	 * Dispatches share-menu rows by position 0, 1 or 2, in the order of the share_widget_settings
	 * array. Any other position does nothing.
	 */
	private void handleWidgetAction(lib3c_ui_settings setting, DialogInterface dialog, int which) {
		switch (which) {
			case 0:
				new BackgroundTask4<Void, Void, Void>() {

					@Override
					public Void doInBackground(Void... args) {
						return null;
					}

				}.execute();
				break;

			case 1:
				new BackgroundTask4<Void, Void, Void>() {

					@Override
					public Void doInBackground(Void... args) {
						return null;
					}

				}.execute();
				break;

			case 2:
				new BackgroundTask4<Void, Void, Void>() {

					@Override
					public Void doInBackground(Void... args) {
						return null;
					}

				}.execute();
				break;
		}
	}

	/**
	 * Shows the share options as a cancellable list dialog, and each selection is routed to
	 * handleWidgetAction.
	 */
	private boolean showShareDialog(lib3c_ui_settings setting, Preference preference) {
		// Make a menu of the available commands
		AlertBuilder builder = new AlertBuilder(setting);
		builder.setTitle(R.string.prefs_widget_share_summary);
		builder.setItems(R.array.share_widget_settings, (dialog, which) -> handleWidgetAction(setting, dialog, which)).setNegativeButton(ccc71.nm.R.string.text_no, null).setCancelable(true).show();
		return false;
	}

	/**
	 * Directories pass so the user can browse into them. Files pass only when the name ends in
	 * .zip, compared in lower case.
	 */
	private static boolean isZipOrFolder(File file, String name) {
		return file.isDirectory() || name.toLowerCase().endsWith(".zip");
	}

	/**
	 * Opens a file chooser at the default storage location, with file selection turned on, for
	 * picking a zip to import.
	 */
	private boolean showImportBrowser(lib3c_ui_settings setting, Preference preference) {
		FileChooserDialog chooser = new FileChooserDialog(setting, getString(ccc71.nm.R.string.text_select_settings_import), StorageLocator.getDefaultLocation(setting).getPath(), false,
				new WidgetImportBrowser());
		chooser.filter = (file, name) -> isZipOrFolder(file, name);
		// The select view is shown only when the chooser provides one.
		chooser.select_files = true;
		View select_view = chooser.select_view;
		if (select_view != null) {
			select_view.setVisibility(View.VISIBLE);
		}
		chooser.show();
		return false;
	}

	/**
	 * Rebuilds the preferences, then binds the gallery to widget_id. Arrows are hidden at the
	 * ends: with 3 widgets, index 0 hides previous and index 2 hides next.
	 */
	private void initWidgetGallery(lib3c_widgets_gallery wg, PreferenceScreen pref) {
		prepareWidgetsSettings(pref);
		createWidgetsSettings(pref);
		updateWidgetsSettings(pref);
		if (wg != null) {
			wg.setWidgetId(widget_id);
			// The index is read after setWidgetId, so the arrows reflect the widget being edited.
			int index = wg.getSelectedIndex();
			if (navigate_previous != null)
				navigate_previous.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
			if (navigate_next != null)
				navigate_next.setVisibility(index + 1 == wg.getWidgetCount() ? View.INVISIBLE : View.VISIBLE);
			wg.setOnWidgetChangeListener((view, id) -> applyGallerySelection(wg, pref, view, id));
		}
	}

	/**
	 * Gallery change listener. The widget_id parameter shadows the static field until it is
	 * assigned in the background task.
	 */
	private void applyGallerySelection(lib3c_widgets_gallery wg, PreferenceScreen pref, View view, int widget_id) {
		final int item = wg.getSelectedIndex();
		if (navigate_previous != null)
			navigate_previous.setVisibility(item == 0 ? View.INVISIBLE : View.VISIBLE);
		if (navigate_next != null)
			navigate_next.setVisibility(item + 1 == wg.getWidgetCount() ? View.INVISIBLE : View.VISIBLE);
		
		// Set up widget parameters
		setting.restorePreference(R.string.PREFSKEY_WIDGET_REFRESH_RATE);
		setting.restorePreference(R.string.PREFSKEY_WIDGET_GFX_REFRESH_RATE);
		setting.restorePreference(R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY);
		lib3c_widgets.WidgetTypes widget_type = lib3c_widgets.getWidgetType(setting, widget_id);
		switch (widget_type) {
			case Widget_1x1:
			case Widget_2x1:
			case Widget_Single:
				setting.removePreference(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_RATE, null);
				setting.removePreference(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY, null);
				break;
			case Widget_T1x1:
			case Widget_T4X1:
				setting.removePreference(pref, R.string.PREFSKEY_WIDGET_REFRESH_RATE, null);
				setting.removePreference(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_RATE, null);
				setting.removePreference(pref, R.string.PREFSKEY_WIDGET_GFX_REFRESH_STANDBY, null);
				break;
		}

		// The order matters here. The previous widget's settings must be saved while widget_id
		// still names it, and only then is the id switched and the new widget's settings loaded.
		new BackgroundTask4<Void, Void, Void>() {
			@Override
			public Void doInBackground(Void... args) {
				// Save the previous widget configuration
				saveWidgetPreferences();
				// The shared static id is switched, and every later read of widget_id, here and in
				// the other methods, now targets the new widget.
				lib3c_widget_prefs.widget_id = widget_id;
				loadWidgetPreferences();
				// Stores the selected id in the activity's intent extras.
				if (setting.getIntent() != null) {
					setting.getIntent().putExtra("ccc71.at.current_widget_id", lib3c_widget_base_prefs.widget_id);
				}
				return null;
			}

			// Back on the UI thread, the gfx titles are rebuilt for the new widget's width and the
			// whole screen is rebuilt in the usual order.
			@Override
			public void onPostExecute(Void result) {
				// Set up gfx refresh rate (can depend on widget size)
				ListPreference gfx_refresh_rate = (ListPreference) pref.findPreference(getString(R.string.PREFSKEY_WIDGET_GFX_REFRESH_RATE));
				if (gfx_refresh_rate != null) {
					int width = lib3c_widgets.getCurrentWidgetCellWidth(setting, lib3c_widget_base_prefs.widget_id);
					gfx_refresh_rate.setTitle(getString(R.string.prefs_title_widget_gfx_refresh_rate) + " (" + width + "x1)");
					setWidgetGfxRefreshRates(gfx_refresh_rate, width);
				}
				// prepareWidgetsSettings clears the previous widget's pro locks first, so
				// updateWidgetsSettings can apply them again only where the new type needs them.
				prepareWidgetsSettings(pref);
				createWidgetsSettings(pref);
				updateWidgetsSettings(pref);
				refreshWidgetPreview();
			}

		}.executeUI();
	}

	private void navigateNext(View view) {
		wg.moveToNext();
	}
	
	private void navigatePrevious(View view) {
		wg.moveToPrevious();
	}
	
	/**
	 * Removes the pro-only click locks from the six per-widget entries. It runs before
	 * updateWidgetsSettings, which may add the locks back.
	 */
	private void prepareWidgetsSettings(PreferenceScreen pref) {
		setting.removeProOnlyClick(pref, R.string.PREFSKEY_WIDGETS_LOOK);
		setting.removeProOnlyClick(pref, R.string.PREFSKEY_WIDGETS_CONTENT);
		setting.removeProOnlyClick(pref, R.string.PREFSKEY_WIDGET_LOAD);
		setting.removeProOnlyClick(pref, R.string.PREFSKEY_WIDGET_IMPORT);
		setting.removeProOnlyClick(pref, R.string.PREFSKEY_WIDGET_SAVE);
		setting.removeProOnlyClick(pref, R.string.PREFSKEY_WIDGET_SHARE);
	}

	/**
	 * Starts the shortcut activity to add a home shortcut. The request code makes onActivityResult
	 * rebuild the pin slots afterwards.
	 */
	private boolean startShortcutCreate(lib3c_ui_settings setting, Preference preference) {
		Intent intent = new Intent(setting, lib3c_shortcut_create.class);
		intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
		intent.putExtra("title", R.string.button_add_shortcut);
		intent.putExtra("add_home", true);
		startActivityForResult(intent, RESULT_ADD_SHORTCUT);
		return false;
	}
	
	/**
	 * Starts the shortcut activity in pin mode, with the same request code as startShortcutCreate.
	 */
	boolean startPinShortcut(ShortcutInfo info, Preference preference) {
		Intent intent = new Intent(setting, lib3c_shortcut_create.class);
		intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
		intent.putExtra("title", R.string.button_add_shortcut);
		// When a slot holds an existing shortcut, its intent is passed along so the activity can
		// edit it. Empty slots start blank.
		if (info != null)
			intent.putExtra("intent", info.getIntent());
		intent.putExtra("pin_home", true);
		startActivityForResult(intent, RESULT_ADD_SHORTCUT);
		return false;
	}
	
	/**
	 * Shows or removes one pin-shortcut slot. A shown slot is titled after its shortcut's short
	 * label, or with the plain pin title when it is empty. A click passes the slot's shortcut to
	 * startPinShortcut.
	 */
	@RequiresApi(api = Build.VERSION_CODES.N_MR1)
	private void prepareShortcutPin(PreferenceScreen pref, int rid, ShortcutInfo info, boolean remove) {
		// remove comes from the slot rule in the callers, where a slot with index beyond one past
		// the shortcut count is hidden.
		if (remove) {
			setting.removePreference(pref, rid, null);
		}
		else {
			setting.restorePreference(rid);
			Preference pin_shortcut = pref.findPreference(getString(rid));
			if (pin_shortcut != null) {
				if (info != null) {
					AppHelper.logIntentExtras(info.getIntent());
					pin_shortcut.setTitle(getString(R.string.prefs_widget_pin_home_edit) + ": " + info.getShortLabel());
				}
				else {
					pin_shortcut.setTitle(R.string.prefs_widget_pin_home);
				}
				
				pin_shortcut.setOnPreferenceClickListener(preference -> startPinShortcut(info, preference));
			}
		}
	}
	
	/**
	 * Locks the per-widget actions behind the widgets licence for four widget types, and also
	 * removes the add-widget entry. Other types, or an enabled feature, leave the screen
	 * unchanged.
	 */
	private void updateWidgetsSettings(PreferenceScreen pref) {
		lib3c_widgets.WidgetTypes widget_type = lib3c_widgets.getWidgetType(setting, widget_id);
		// Only these four types need the widgets licence for their look, content, load, import,
		// save and share entries.
		if (widget_type == lib3c_widgets.WidgetTypes.Widget_2x1 || widget_type == lib3c_widgets.WidgetTypes.Widget_Graph || widget_type == lib3c_widgets.WidgetTypes.Widget_Summary || widget_type == lib3c_widgets.WidgetTypes.Widget_T4X1) {
			String widgets_sku = LicenseCheck.createInAppsHelper().getWidgetsID();
			if (!LicenseCheck.isFeatureEnabled(setting, widgets_sku, true)) {
				setting.disableProOnlyClick(pref, R.string.PREFSKEY_WIDGETS_LOOK, widgets_sku);
				setting.disableProOnlyClick(pref, R.string.PREFSKEY_WIDGETS_CONTENT, widgets_sku);
				setting.disableProOnlyClick(pref, R.string.PREFSKEY_WIDGET_LOAD, widgets_sku);
				setting.disableProOnlyClick(pref, R.string.PREFSKEY_WIDGET_IMPORT, widgets_sku);
				setting.disableProOnlyClick(pref, R.string.PREFSKEY_WIDGET_SAVE, widgets_sku);
				setting.disableProOnlyClick(pref, R.string.PREFSKEY_WIDGET_SHARE, widgets_sku);

				Preference widget_add_button = pref.findPreference(getString(R.string.PREFSKEY_WIDGETS_ADD));
				setting.removePreference(pref, R.string.PREFSKEY_WIDGETS_ADD, widget_add_button);
			}
		}
	}
}
