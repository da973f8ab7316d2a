/*
 * Shows notification icon packs as table rows and lets the user open each pack's settings or
 * change its replacement icon. createPackRow builds one row per packList index and stores that
 * index in the row's tag, so click listeners can find the pack again. Installed rows get
 * installClickListener and, where they resolve, a settings button and a replacement-icon button.
 * Other rows get rowClickListener. onActivityResult treats the request code as a packList index,
 * stores the returned shortcut ID in that pack's IconMapping and saves all mappings.
 * isPackFiltered decides whether a pack is hidden under a given log tag.
 */
package lib3c.notifications.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.BackgroundTask;
import app.core.BaseActivity;
import app.core.DrawableUtils;
import app.core.IconMapping;
import app.core.IconPackClickListener;
import app.core.LogTags;
import app.core.NotificationPackClickListener;
import app.core.PackInfo;
import app.core.PauseTask;
import app.core.SettingsItem;
import app.core.UiHelper;
import app.core.ViewTouchListener;

import ccc71.nm.R;

import java.util.ArrayList;

import lib3c.ui.widgets.lib3c_image_button;
import lib3c.ui.widgets.lib3c_text_view;

public class lib3c_notification_packs extends BaseActivity
{
	public static final int MODE_DEFAULT = 0;

	/**
	 * Display scale factor, set in onCreate; createPackRow multiplies every dp size by it, so rows
	 * built while it is still 0 would have zero-size icons and margins.
	 */
	public float density;
	/**
	 * Row tags and request codes are positions in this list, so its order must not change while
	 * rows built from it are shown; onDestroy empties it.
	 */
	public final ArrayList<PackInfo> packList = new ArrayList<>();
	public View headerView;
	public TableLayout availableTable;
	public TableLayout installedTable;
	/**
	 * Searched one by one with exact package-name matching; after a change the whole list is
	 * written back through DrawableUtils.saveIconMappings.
	 */
	public ArrayList<IconMapping> iconMappings = new ArrayList<>();
	public final ViewTouchListener touchListener = new ViewTouchListener(this, 1);
	/**
	 * Read and cleared in onResume, so each time it is set it causes at most one extra PauseTask.
	 */
	public boolean pendingRefresh = false;

	/**
	 * Attached by createPackRow to rows of packs that are not installed; installClickListener
	 * below goes on installed rows.
	 */
	public final NotificationPackClickListener rowClickListener = new NotificationPackClickListener(this, 0);

	public final NotificationPackClickListener installClickListener = new NotificationPackClickListener(this, 1);

	@Override
	public final String getHelpURL()
	{
		return "https://docs.example/wp/?page_id=318";
	}

	// true when the list holds a mapping for the given package
	public static boolean containsPackage(lib3c_notification_packs activity, ArrayList<IconMapping> list, String packageName) {
		for (IconMapping mapping : list) {
			if (mapping.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When mustOwn is set, the launched intent carries come_back=true. Any exception from
	 * startActivity is swallowed, so a failed launch leaves this screen as it is.
	 */
	public final void startDownloadActivity(boolean mustOwn) {
		try {
			Intent intent = new Intent(this, lib3c_download_packs.class);
			if (mustOwn) {
				// already started with come_back: don't start it again
				Intent incoming = getIntent();
				if (incoming.getBooleanExtra("come_back", false))
					return;
				intent.putExtra("come_back", true);
			}
			startActivity(intent);
		}
		catch (Exception e) {
			// ignore failures to start the download screen
		}
	}

	/**
	 * With no pack installed the screen has nothing to list: the download screen opens instead.
	 */
	public final void showEmpty(boolean mustOwn) {
		startDownloadActivity(mustOwn);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The request code doubles as a packList index. For example, code 3 with three packs
		// (valid 0 to 2) returns here, and so does a result with no intent.
		if (requestCode < 0 || requestCode >= packList.size() || data == null)
			return;
		
		String pack = packList.get(requestCode).packageName;
		IconMapping mapping = findMapping(pack);
		
		if (mapping != null) {
			// A result without the extra stores shortcut ID 0. A pack with no mapping changes
			// nothing and triggers no save.
			mapping.shortcutId = data.getIntExtra("ccc71.shortcut.ID", 0);
			DrawableUtils.saveIconMappings(this, iconMappings);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.at_icon_package_list);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.at_icon_pack_menu, menu);
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();

		// Emptying the list here means indexes held by existing rows or pending request codes no
		// longer resolve to packs.
		packList.clear();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_download) {
			startDownloadActivity(false);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		
		new PauseTask(this, 2);
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		// get initial list
		PackageManager pm = getPackageManager();
		// A new task is created and run on every resume, not only the first.
		new BackgroundTask(2, this, pm).executeParallel(new Void[0]);
		if (pendingRefresh) {
			// The flag is cleared before the PauseTask is created, so a later resume skips it
			// unless the flag is set again.
			pendingRefresh = false;
			new PauseTask(this, 2);
		}
	}

	/**
	 * Builds the row for packList[app]: a 30dp icon with 9dp margins in a frame, then a label
	 * weighted 1 to fill the remaining width. With density 2.0 the icon is 60px square with 18px
	 * margins, and the label padding is 10px to the sides and 4px above and below.
	 */
	public static TableRow createPackRow(lib3c_notification_packs activity, PackageManager pm, int app, boolean installed) {
		TableRow row = new TableRow(activity);
		TableRow.LayoutParams params = new TableRow.LayoutParams((int) (30*activity.density), (int) (30*activity.density));
		params.gravity = android.view.Gravity.CENTER;
		int spacing = (int) (9 * activity.density);
		params.setMargins(spacing, spacing, spacing, spacing);
		FrameLayout layout = new FrameLayout(activity);
		row.addView(layout, params);

		params = new TableRow.LayoutParams((int) (30*activity.density), (int) (30*activity.density));
		params.gravity = android.view.Gravity.CENTER;
		FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams((int) (30*activity.density), (int) (30*activity.density));
		layout2.gravity = android.view.Gravity.CENTER;
		// pack icon
		AppCompatImageView image = new AppCompatImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageDrawable(activity.packList.get(app).icon);
		layout.addView(image, layout2);

		lib3c_text_view view = new lib3c_text_view(activity);
		int padding = (int) (5 * activity.density);
		int lead = (int) (2 * activity.density);
		view.setPadding(padding, lead, padding, lead);

		view.setTextSize(18);
		view.setText(activity.packList.get(app).label);
		view.setGravity(android.view.Gravity.CENTER);

		params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT, 1.0f);
		row.addView(view, params);

		// The integer tag is how listeners map a tapped row back to its packList entry.
		row.setTag(app);
		params = (TableRow.LayoutParams) view.getLayoutParams();
		params.gravity = android.view.Gravity.CENTER_VERTICAL;

		row.setOnTouchListener(activity.touchListener);
		if (installed) {
			row.setOnClickListener(activity.installClickListener);
			String pack = activity.packList.get(app).packageName;
			ActivityInfo ai = null;
			// A pack's settings screen is looked up under two class names, first the pmw one and
			// then the bmw one. The settings button is added only when one of them resolves.
			try {
				ComponentName comp = new ComponentName(activity.packList.get(app).packageName, "ccc71.pmw.icons.pmw_preferences");
				ai = pm.getActivityInfo(comp, 0);
			}
			catch (PackageManager.NameNotFoundException e) {
				try {
					ComponentName comp = new ComponentName(activity.packList.get(app).packageName, "ccc71.bmw.icons.bmw_preferences");
					ai = pm.getActivityInfo(comp, 0);
				}
				catch (PackageManager.NameNotFoundException e2) {
					// pack has no preferences screen
				}
			}
			if (ai != null) {
				lib3c_image_button settings = new lib3c_image_button(activity);
				settings.setTag(app);
				settings.setImageResource(2131231486);
				settings.setOnClickListener(activity.settingsClickListener);
				params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT);
				row.addView(settings, params);
			}
			
			// The replacement-icon button appears only for packs with a saved mapping.
			IconMapping mapping = activity.findMapping(pack);
			if (mapping != null) {
				lib3c_image_button replace = new lib3c_image_button(activity);
				SettingsItem id = UiHelper.findShortcutById(mapping.shortcutId);
				// This button's tag holds both the row index and the mapping object, unlike the
				// row and settings tags, which hold only the index.
				replace.setTag(new Object[]{app, mapping});
				// A shortcut whose resource ID is 0 shows the default icon_replacement image
				// instead.
				replace.setImageResource(id.resourceId == 0 ? R.mipmap.icon_replacement : id.resourceId);
				replace.setScaleType(ImageView.ScaleType.FIT_CENTER);
				replace.setOnClickListener(activity.iconClickListener);
				params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT);
				row.addView(replace, params);
			}
		}
		else {
			row.setOnClickListener(activity.rowClickListener);
		}
		
		return row;
	}

	/**
	 * Returns the first mapping whose package name matches exactly, or null when there is none.
	 */
	private IconMapping findMapping(String packageName) {
		for (IconMapping mapping : iconMappings) {
			if (mapping.packageName.equals(packageName)) {
				return mapping;
			}
		}
		return null;
	}

	public final IconPackClickListener iconClickListener = new IconPackClickListener(this, 0);

	public final IconPackClickListener settingsClickListener = new IconPackClickListener(this, 1);

	/**
	 * Returns true to hide the pack whose package name is in installer under the tab named by
	 * pack. TAG_ALL keeps either prefix, and TAG_BATTERY keeps only the bmw prefix. TAG_CPU needs
	 * the pmw prefix plus cpu or gpu. TAG_MEMORY and TAG_STORAGE need the pmw prefix plus memory,
	 * sd or storage, and TAG_NETWORK needs the pmw prefix plus net. Any other tag hides nothing.
	 * For example, installer ccc71.pmw.icons.gpu is shown under TAG_CPU but hidden under
	 * TAG_BATTERY.
	 */
	public static boolean isPackFiltered(String pack, String installer) {

		// filter out packs based on tab/filter
		if (pack.equals(LogTags.TAG_ALL) && !installer.startsWith("ccc71.bmw.icons.") && !installer.startsWith("ccc71.pmw.icons")) {
			return true;
		}
		if (pack.equals(LogTags.TAG_BATTERY) && !installer.startsWith("ccc71.bmw.icons.")) {
			return true;
		}
		if (pack.equals(LogTags.TAG_CPU) && (!installer.startsWith("ccc71.pmw.icons") || (!installer.contains("cpu") && !installer.contains("gpu")))) {
			return true;
		}
		if ((pack.equals(LogTags.TAG_MEMORY) || pack.equals(LogTags.TAG_STORAGE)) && ((!installer.startsWith("ccc71.pmw.icons")) || (!installer.contains("memory") && !installer.contains("sd") && !installer.contains("storage")))) {
			return true;
		}
		return pack.equals(LogTags.TAG_NETWORK) && (!installer.startsWith("ccc71.pmw.icons") || !installer.contains("net"));

	}
}
