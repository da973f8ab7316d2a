/*
 * Tracks which app version the user last saw and shows a dialog of version changes after an
 * upgrade. The installed version name and a keep-informed flag are stored in the app preferences.
 * showVersioning compares the stored name with the package versionName, records the new one, and
 * launches this activity unless the versions match or the user opted out. onCreate turns the
 * versions_array resource, whose entries are "version|text", into header and body VersionInfo
 * items. It also adds a check box that writes the opt-out flag back.
 */
package lib3c.ui.settings.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.core.AppHelper;
import app.core.VersionInfo;
import app.core.DialogActivity;
import app.core.InfoAdapter;
import app.core.PreferenceEditor;
import app.core.UiHelper;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.List;

import lib3c.ui.widgets.lib3c_check_box;

@SuppressWarnings("unused")
public class lib3c_versioning extends DialogActivity
{
	private final static String PrefsInstalledVersion = "InstalledVersion";
	private final static String PrefsKeepInformed = "KeepInformed";

	/**
	 * Returns an empty string when no version has been stored yet.
	 */
	public static String getInstalledVersion()
	{
		return AppHelper.getPreferences().getCached(PrefsInstalledVersion, "", false);
	}

	public static void setInstalledVersion(Context context)
	{
		// If the package lookup fails, the stored version is left unchanged.
		try
		{
			String myVersion = "";
			myVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			setInstalledVersion(myVersion);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
	}

	public static void setInstalledVersion(String myVersion)
	{
		PreferenceEditor editor = AppHelper.newEditor();
		editor.putCached(PrefsInstalledVersion, myVersion);
		AppHelper.commitEditor(editor);

	}

	public static boolean doNotKeepInformed()
	{
		// The flag defaults to true, so this is false until the user opts out.
		return !AppHelper.getPreferences().getBoolean(PrefsKeepInformed, true);
	}

	public static void setKeepInformed(boolean keepInformed)
	{
		PreferenceEditor editor = AppHelper.newEditor();
		editor.putBoolean(PrefsKeepInformed, keepInformed);
		AppHelper.commitEditor(editor);
	}

	public static boolean shouldShowVersioning(Context context)
	{
		try
		{
			String myVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			String previous = lib3c_versioning.getInstalledVersion();
			// An empty stored version counts as a first run, so the result is false then. Unlike
			// showVersioning, this only reads the version and never records it, and any exception
			// yields false.
			return (!previous.isEmpty() && !previous.equals(myVersion) &&
					!lib3c_versioning.doNotKeepInformed());
		}
		catch (Exception ex)
		{
		}
		return false;
	}

	public static void showVersioning(Context activity, boolean always)
	{
		try
		{
			// look first if we should show it
			if (!always)
			{
				// Unless always is set, the current version is stored before deciding, so the
				// dialog appears once per version change. For example, with "" stored and current
				// "5.0", "5.0" is saved and the dialog opens; the next call returns early because
				// both match.
				String myVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
				String previous = lib3c_versioning.getInstalledVersion();
				if (!previous.equals(myVersion))
					setInstalledVersion(myVersion);
	
				if (previous.equals(myVersion))
					return;
	
				if (lib3c_versioning.doNotKeepInformed())
					return;
			}

			Intent intent;
			intent = new Intent(activity, lib3c_versioning.class);
			// The new-task flag is needed because the given context need not be an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
		catch (Exception e)
		{
			Log.e("3c.ui", "Can't show version information", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// load versioning array
		String[] allversions;
		try
		{
			allversions = getResources().getStringArray(R.array.versions_array);
		}
		catch (Exception e)
		{
			Log.e("3c.ui", "Cannot load version array");
			// This fallback entry has no "|", so it becomes a single header with empty text.
			allversions = new String[] { "No version information at this time" };
		}

		// transform array in grouped infos with headers
		List<VersionInfo> version_infos = new ArrayList<>(allversions.length);
		String previous = "";
		VersionInfo current = null;
		for (String version : allversions)
		{
			// Entries are grouped by comparing only with the previous entry's version, so lines of
			// one version must be adjacent; a version that reappears later starts a new header.
			String[] vl = version.split("\\|");
			if (vl[0].equals(previous))
			{
				// add the info to our current info
				// with a bullet point ahead
				if (current != null)
				{
					if (current.text == null)
					{
						current.text = "";
					}
					if (vl.length > 1)
					{
						// Example for version "2.0": "2.0|New UI" becomes the header text, then
						// "2.0|Fix A" and "2.0|Misc:" make the body "• Fix A\nMisc:", since lines
						// with a colon get no bullet.
						if (vl[1].contains(":"))
						{
							// no bullet if it's a category inside category
							current.text += "\n" + vl[1];
						}
						else if (current.text.length() != 0)
						{
							current.text += "\n\u2022 " + vl[1];
						}
						else
						{
							// first line
							current.text += "\u2022 " + vl[1];
						}
					}
					else
					{
						// An entry with nothing after the version adds a blank line.
						current.text += "\n";
					}
				}
			}
			else
			{
				// new version, create a new header
				if (current != null)
					// store previous info first
					version_infos.add(current);
				// create new header
				current = new VersionInfo(0);
				// Each version yields a header item carrying its first line's text, followed by a
				// body item with the same title that gathers the later lines.
				current.header = true;
				previous = vl[0];
				// use the version for header title
				current.title = previous;
				if (vl.length > 1)
					current.text = vl[1];
				else
					current.text = "";
				version_infos.add(current);
				// create next info
				current = new VersionInfo(0);
				current.title = previous;
			}
		}
		// add last current info
		if (current != null)
			version_infos.add(current);
		// create the final array
		VersionInfo[] infos = new VersionInfo[version_infos.size()];
		version_infos.toArray(infos);

		// look up the package info
		try
		{
			PackageManager pm = getPackageManager();
			pm.getPackageInfo(getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		// Create main layout
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		// create versions list
		ListView lv = new ListView(this);
		ll.addView(lv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		// Create the adapter to convert the array infos to ListView items:
		InfoAdapter adapter = new InfoAdapter(this, infos);
		lv.setAdapter(adapter);

		// create check box
		lib3c_check_box keepReminded = new lib3c_check_box(this);
		// The box is checked when the user has opted out, and toggling it stores the inverse as
		// the keep-informed flag.
		keepReminded.setChecked(lib3c_versioning.doNotKeepInformed());
		keepReminded.setText(R.string.versioning_check_box);
		keepReminded.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> setKeepInformed(!isChecked));
		ll.addView(keepReminded, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setPositiveButton(android.R.string.ok, (View v) -> finish());
		// The help button opens the help page in a browser and then closes the dialog.
		setNegativeButton(R.string.prefs_title_help, (View v) -> {
			UiHelper.openUrl(getApplicationContext(), "https://help.example/wp/?page_id=209");
			finish();
		});

		// create and set dialog title
		setTitle(R.string.versioning_title);

		setContentView(ll);
	}
}
