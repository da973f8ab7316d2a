/*
 * Lets the user pick an entry from an expandable list of shortcut items and turns it into a
 * launcher shortcut, then finishes. A click on a group or child calls createShortcut, which either
 * hands the item to the shortcut provider, whose activity result is completed in onActivityResult,
 * or builds the shortcut itself with an icon chosen by iconType and tinted by theme. Depending on
 * the add_home and pin_home extras and the platform version, the shortcut is pushed as a dynamic
 * shortcut, requested as a pinned one, broadcast to a legacy launcher, or returned as the result.
 * onSelected rebuilds the list whenever the icon type changes, and onDestroy saves or clears the
 * chosen theme.
 */
package lib3c.ui.shortcuts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.AlarmScheduler;
import app.core.AppHelper;
import app.core.BackupListener;
import app.core.ColorPickerDialog;
import app.core.DrawableUtils;
import app.core.DrawerHelper;
import app.core.DropDownListener;
import app.core.IconHelper;
import app.core.NetworkTask;
import app.core.PreferenceEditor;
import app.core.PrefsStore;
import app.core.SettingsItem;
import app.core.ShortcutHelper;
import app.core.ShortcutPinner;
import app.core.SplitCompatInstaller;
import app.core.UiHelper;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.List;

import lib3c.ui.widgets.lib3c_drop_down;

public class lib3c_shortcut_create extends Activity implements ExpandableListView.OnChildClickListener, View.OnClickListener, DropDownListener, ExpandableListView.OnGroupClickListener {
  /**
   * Index chosen in onSelected; selects the icon source in createShortcut and is part of each
   * shortcut id.
   */
  public int iconType;
  /**
   * Color passed to the tinting helpers, the color picker and the provider; saved or cleared in
   * onDestroy.
   */
  public int theme;
  public ExpandableListView listView;
  /**
   * Remembered so onActivityResult can hand the same item back to the provider.
   */
  public SettingsItem selectedItem;
  /**
   * The "intent" extra of the launch intent; its ccc71.shortcut.ID decides which dynamic shortcuts
   * removeOwnShortcuts deletes.
   */
  public Intent launchIntent;
  public boolean noInput = false;
  public int groupMode;
  public boolean theming = true;
  public boolean allowExternal = false;
  public boolean notifShortcut = false;
  public AppCompatImageView iconView;

  /**
   * Copies each entry of UiHelper.shortcuts into a new array; onSelected uses it when external
   * items are not allowed.
   */
  public static SettingsItem[] getAllShortcuts() {
    ArrayList<SettingsItem> list = new ArrayList<>();
    for (SettingsItem item : UiHelper.shortcuts) {
      list.add(item);
    }
    return list.toArray(new SettingsItem[0]);
  }

  @Override
  public final void attachBaseContext(Context newBase) {
    // The locale-wrapped context is attached before resources are resolved, so strings load in the
    // app's chosen locale.
    Context context = UiHelper.withAppLocale(newBase);
    super.attachBaseContext(context);
    UiHelper.refreshLocale(this);
    SplitCompatInstaller.installSplits(this);
  }

  public final void createShortcut(SettingsItem item) {
    int id, minVersion, maxVersion, resId;
    ShortcutInfo sc;
    boolean pinToHome;

    // Save selected item for result handler
    this.selectedItem = item;

    // First let the shortcut provider handle the item
    if (UiHelper.createShortcutProvider().startActivityForShortcut(this, item, launchIntent)) {
      // When the provider starts its own activity, the work resumes in onActivityResult and this
      // activity stays open.
      return;
    }

    // Verify that item ID is not -1
    if (item.id == -1)
      return;

    // add_home asks for a pinned shortcut and pin_home for a dynamic one that replaces the
    // caller's own; on API 30+ pin_home wins when both are set.
    pinToHome = getIntent().getBooleanExtra("add_home", false);
    boolean reuseIDs = getIntent().getBooleanExtra("pin_home", false);

    // Create intent
    Context context = getApplicationContext();
    Intent shortcutIntent = UiHelper.createShortcutIntent(context, item);
    Intent intent = new Intent();
    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.summary);
    // Used as is below API 26 or when no ShortcutManager is returned; otherwise replaced below by
    // the manager's result intent.
    intent.putExtra("ccc71.shortcut.ID", item.id);

    // Add icon
    id = item.resourceId;
    minVersion = item.minVersion;
    maxVersion = item.maxVersion;
    resId = item.id;

    // create the icon
    sc = null;
    if (Build.VERSION.SDK_INT >= 26) {
      Icon icon;
      // Icon source by iconType: 0 uses minVersion as a resource, 1 maxVersion, 3 a tinted bitmap
      // of minVersion, 4 a hue bitmap of resourceId, and any other value resourceId. The same
      // table is repeated below for the legacy icon extras.
      switch (iconType) {
        case 0:
          icon = Icon.createWithResource(context, minVersion);
          break;
        case 1:
          icon = Icon.createWithResource(context, maxVersion);
          break;
        case 3:
          icon = Icon.createWithBitmap(DrawableUtils.getTintedDrawable(context, minVersion, theme).getBitmap());
          break;
        case 4:
          icon = Icon.createWithBitmap(IconHelper.getHueDrawable(context, id, theme).getBitmap());
          break;
        default:
          icon = Icon.createWithResource(context, id);
          break;
      }

      // Create result shortcut info
      PersistableBundle extras = new PersistableBundle();
      extras.putInt("ccc71.shortcut.ID", resId);

      ShortcutHelper.prepare();
      // The id joins label, icon type and theme, e.g. summary Wifi, iconType 3, theme 5 gives
      // Wifi_3_5, so the same item with another icon or color gets a separate shortcut.
      sc = ShortcutHelper.newBuilder(context, item.summary + "_" + iconType + "_" + theme)
        .setExtras(extras)
        .setIntent(shortcutIntent)
        .setIcon(icon)
        .setShortLabel(item.summary)
        .build();

      // Create pinned intent
      ShortcutManager sm = getSystemService(ShortcutManager.class);
      if (sm != null) {
        intent = sm.createShortcutResultIntent(sc);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.summary);
        intent.putExtra("ccc71.shortcut.ID", resId);
      }
    }

    // Regardless of add or pin, create resource or bitmap
    switch (iconType) {
      case 0:
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, minVersion));
        break;
      case 1:
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), maxVersion));
        break;
      case 3:
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, DrawableUtils.getTintedDrawable(context, minVersion, theme).getBitmap());
        break;
      case 4:
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, IconHelper.getHueDrawable(context, id, theme).getBitmap());
        break;
      default:
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, id));
        break;
    }

    // This branch needs API 30, so sc was built above; the caller's dynamic shortcuts are removed
    // first, and a shortcut whose intent carries ID 0 is not pushed, while a missing ID reads -1
    // and is pushed.
    if (reuseIDs && Build.VERSION.SDK_INT >= 30) {
      ShortcutManager sm = getSystemService(ShortcutManager.class);
      removeOwnShortcuts(sm);
      int tmp = sc.getIntent().getIntExtra("ccc71.shortcut.ID", -1);
      if (tmp != 0) {
        sm.pushDynamicShortcut(sc);
      }
    } else if (pinToHome) {
      if (Build.VERSION.SDK_INT >= 26) {
        ShortcutManager sm = getSystemService(ShortcutManager.class);
        ShortcutPinner.requestPinShortcut(sm, sc);
      } else {
        // Legacy launcher broadcast
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("duplicate", false);
        sendBroadcast(intent);
      }
    } else {
      // A plain creation request gets the intent back as the activity result.
      setResult(Activity.RESULT_OK, intent);
    }

    // And we are done
    finish();
  }

  /**
   * Collects the ids of every dynamic shortcut whose intent carries the same ccc71.shortcut.ID as
   * launchIntent and removes them in one call. When neither carries the extra both read -1 and
   * match; with no launchIntent nothing is removed.
   */
  public final void removeOwnShortcuts(ShortcutManager sm) {
    if (launchIntent != null) {
      ArrayList<String> ids = new ArrayList<>();

      List<ShortcutInfo> shortcuts = sm.getDynamicShortcuts();
      int tureID = launchIntent.getIntExtra("ccc71.shortcut.ID", -1);
      for (ShortcutInfo shortcut : shortcuts) {
        int curID = shortcut.getIntent().getIntExtra("ccc71.shortcut.ID", -1);
        if (curID == tureID)
          ids.add(shortcut.getId());
      }

      sm.removeDynamicShortcuts(ids);
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    Context context = this.getApplicationContext();
    // A cancelled or empty result leaves the activity open so another item can be chosen.
    if (resultCode != Activity.RESULT_CANCELED && data != null) {
      boolean pinToHome = getIntent().getBooleanExtra("add_home", false);
      boolean reuseIDs = getIntent().getBooleanExtra("pin_home", false);

      Intent intent = UiHelper.createShortcutProvider().getIntentForResult(context, selectedItem, requestCode, data, iconType, theme);

      // && binds tighter than ||, so this means pin on API 26+ or reuse on API 30+; any other
      // case, e.g. pinning below API 26, returns the provider's intent as the result.
      if (pinToHome && Build.VERSION.SDK_INT >= 26 || reuseIDs && Build.VERSION.SDK_INT >= 30) {
        String shortcutName = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Icon shortcutIcon = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        ShortcutInfo sc;
        PersistableBundle extras = new PersistableBundle();

        // Save the extras, needed to recover the shortcut in the app
        extras.putInt("ccc71.shortcut.ID", intent.getIntExtra("ccc71.shortcut.ID", 0));
        extras.putLong("data", intent.getLongExtra("data", 0L));
        extras.putString("ccc71.at.packagename", intent.getStringExtra("ccc71.at.packagename"));
        extras.putString("lib3c.tag_name", intent.getStringExtra("lib3c.tag_name"));
        extras.putString("ccc71.at.app.name", intent.getStringExtra("ccc71.at.app.name"));
        extras.putLong("ccc71.at.profile.id", data.getLongExtra("ccc71.at.profile.id", -1));
        extras.putString("ccc71.at.packagename", intent.getStringExtra("ccc71.at.packagename"));
        extras.putString("lib3c.tag_name", intent.getStringExtra("lib3c.tag_name"));

        AppHelper.logIntentExtras(intent);

        // Get the intent corresponding to this shortcut
        intent = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        AppHelper.logIntentExtras(intent);

        // Fall back to the default icon and name
        if (shortcutIcon == null)
          shortcutIcon = AlarmScheduler.createLauncherIcon(context);
        if (shortcutName == null)
          shortcutName = getString(R.string.app_name);

        // Create the shortcut definition
        ShortcutHelper.prepare();
        sc = ShortcutHelper.newBuilder(context, shortcutName + "_" + iconType + "_" + theme)
          .setExtras(extras)
          .setIntent(intent)
          .setIcon(shortcutIcon)
          .setShortLabel(shortcutName)
          .build();

        // Add it to the launcher
        ShortcutManager sm = getSystemService(ShortcutManager.class);
        // Same replace-or-pin choice as in createShortcut, applied to the shortcut built from the
        // provider's intent.
        if (reuseIDs) {
          removeOwnShortcuts(sm);
          int tmp = sc.getIntent().getIntExtra("ccc71.shortcut.ID", -1);
          if (tmp != 0) {
            sm.pushDynamicShortcut(sc);
          }
        } else {
          ShortcutPinner.requestPinShortcut(sm, sc);
        }
      } else {
        AppHelper.logIntentExtras(intent);
        setResult(Activity.RESULT_OK, intent);
      }
      // And we are done
      finish();
    }
  }

  @Override
  public final boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
    ExpandableListAdapter adapter = parent.getExpandableListAdapter();
    DrawerHelper drawer = (DrawerHelper) adapter;

    // A non-null child becomes a shortcut and the click is consumed; returning false leaves the
    // click to the list's default handling.
    SettingsItem child = (SettingsItem) drawer.getChild(groupPosition, childPosition);
    if (child != null) {
      createShortcut(child);
      return true;
    }

    return false;
  }

  @Override
  public void onClick(View v) {
    // Opens a color picker starting from the current theme, titled with the screen-theme string
    // and shown with the usage color.
    ColorPickerDialog colorDialog = new ColorPickerDialog(this, new BackupListener(this, 18), theme);
    colorDialog.show();
    colorDialog.setTitleAndColor(R.string.prefs_screen_theme, AppHelper.getUsageColor());
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {

    // The launch intent is read before super.onCreate; when it is null every flag keeps its field
    // default.
    final Intent intent = getIntent();
    super.onCreate(savedInstanceState);

    if (intent != null) {
      noInput = intent.getBooleanExtra("no.input", false);
      if (intent.getBooleanExtra("no.theming", false))
        theming = false;
      allowExternal = intent.getBooleanExtra("allow.external", false);
      launchIntent = intent.getParcelableExtra("intent");
      // check if a notification shortcut is requested
      if ("ccc71.at.get.notif.shortcut".equals(intent.getAction())) {
        notifShortcut = true;
      }
    }
    theming = !notifShortcut;

    // Set dialog theme
    setTheme(UiHelper.getDialogThemeId());

    // Use lib3c loading view
    setContentView(R.layout.at_loading);
    ((TextView) findViewById(R.id.progress_indicator_text)).setText(R.string.text_loading);

    // Start loading
    new NetworkTask(this, intent).executeUI();
  }

  @Override
  public final void onDestroy() {
    // Only when theming: a theme equal to the usage color removes the stored key, and any other
    // value is saved under shortcut.icon.theme.
    if (theming) {
      if (theme != AppHelper.getUsageColor()) {
        AppHelper.putIntPref(theme, "shortcut.icon.theme");
      } else {
        PrefsStore pref = AppHelper.getPreferences();
        PreferenceEditor ed = new PreferenceEditor(pref);
        ed.remove("shortcut.icon.theme");
        AppHelper.commitEditor(ed);
      }
    }

    super.onDestroy();
  }

  @Override
  public final boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
    ExpandableListAdapter adapter = parent.getExpandableListAdapter();
    DrawerHelper drawer = (DrawerHelper) adapter;

    // A non-null group item is itself turned into a shortcut and the click consumed, so the group
    // is not expanded or collapsed; a null entry falls back to normal handling.
    SettingsItem child = drawer.groups[groupPosition];
    if (child != null) {
      createShortcut(child);
      return true;
    }

    return false;
  }

  @Override
  public final void onSelected(lib3c_drop_down drop_down, int selected) {
    // Remember the selected icon type
    iconType = selected;

    // Types 3 and 4 are the ones whose icons depend on theme, so iconView is shown only for values
    // of 3 or more.
    if (iconType >= 3)
      iconView.setVisibility(View.VISIBLE);
    else
      iconView.setVisibility(View.GONE);

    // A new adapter is built on each selection so items render with the current icon type and
    // theme; allowExternal passes UiHelper.shortcuts itself, otherwise the array copy.
    ExpandableListAdapter adapter = new DrawerHelper(this, null, allowExternal ? UiHelper.shortcuts : lib3c_shortcut_create.getAllShortcuts(), groupMode, !noInput, false, iconType, theme);
    listView.setAdapter(adapter);
    // Each group of the new adapter is expanded so all items are visible at once.
    for (int i = 0, n = ((DrawerHelper) adapter).groups.length; i < n; i++) {
      listView.expandGroup(i);
    }
  }
}
