/*
 * Base activity that wraps every content view in a navigation drawer and drives that drawer from
 * the action bar and from a context menu on drawer items. setContentView goes through
 * DrawerHelper.addNavigationBar and then rebuilds drawerToggle. onPostCreate syncs that toggle,
 * and onOptionsItemSelected asks it first. A context menu on a view tagged with a SettingsItem
 * stores the item in contextItem. The menu handlers then hide that item, show all items, or ask
 * before hiding the bar, and they clear the item when done or when the menu closes.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;

import ccc71.nm.R;

public abstract class NavBarActivity extends BaseActivity3 {

	public NavDrawerToggle drawerToggle;
    public SettingsItem contextItem;

	public final static int NONE = 0;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_hide_item) {
			if (contextItem != null) {
				// Hiding an item needs the manage-tabs feature unlocked. When it is locked, the
				// selection is consumed and nothing changes.
				if (! SortPermissionHelper.isUnlocked(this, LicenseCheck.createInAppsHelper().getManageTabsID())) return true;
				DrawerHelper.hideItem(this, contextItem.id);

				// The drawer is rebuilt so that the hidden item leaves the list right away.
				drawerToggle = DrawerHelper.setupDrawer(this);
				contextItem = null;
			}
			else Log.e("3c.ui", "Context menu item HIDE selected without shortcut");
	  		return true;
		}
		else if (itemId == R.id.menu_show_all_items) {
			// Clearing the hidden-items preference brings every item back. The scroll position is
			// saved before the drawer is rebuilt.
			AppHelper.putStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", null);
			DrawerHelper.saveScrollPosition(this);
			contextItem = null;

			drawerToggle = DrawerHelper.setupDrawer(this);
	  		return true;
		}
		else if (itemId == R.id.menu_hide_all_item) {
			// Hiding the whole bar waits for the user to confirm. The work runs in the listener,
			// not here.
			new ConfirmDialog(this, R.string.text_confirm_remove_nav_bar, new BackupListener(this, 14));
	  		return true;
		}

		contextItem = null;	
		return super.onContextItemSelected(item);
	}
		
	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		contextItem = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// check the theme early enough
		setTheme(UiHelper.getAppTheme());
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The mask also covers USE_LOGO, so the logo flag is cleared while home-as-up and
			// show-home are set.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
		}		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Object tag = v.getTag();
		if (tag instanceof SettingsItem) {
			// remember which one
			contextItem = (SettingsItem) tag;
		}
		else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (!getPackageName().endsWith("huawei")) {
			// Packages whose name ends with huawei get no menu items. Others pick the light or
			// dark menu by theme, and true is returned in both cases.
			if (AppHelper.isLightTheme())
			  	getMenuInflater().inflate(R.menu.at_menu_light, menu);
		   else
			  	getMenuInflater().inflate(R.menu.at_menu, menu);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance at each item, so home taps open or close the
		// drawer when a toggle exists.
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true; 
		}
		
		int i = item.getItemId();
		if (i == android.R.id.home) {
			try {
				// Home opens the main popup activity and forwards the current widget id, which is
				// -1 when absent, along with the popup and autoclose flags. A failure is only
				// logged, and the tap is still consumed.
				Class<?> cls = UiHelper.createActivityProvider().getMainActivityPopupClass();
				if (cls != null) {
					Intent mainActivity = new Intent(getApplicationContext(), cls);
					mainActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mainActivity.putExtra("ccc71.at.current_widget_id", getIntent().getIntExtra("ccc71.at.current_widget_id", -1));
					mainActivity.putExtra("ccc71.at.popup", true);
					mainActivity.putExtra("ccc71.at.autoclose", true);
					
					startActivity(mainActivity);
				}
			}
			catch (Exception e) {
				Log.e("3c.ui", "Failed to find main class", e);
			}
			return true;
		}
		else if (i == R.id.menu_help) {
			String url = null;
			try {
				url = "https://help.example/wp/?page_id=267";
			}
			catch (Exception e) {
			}
			UiHelper.openUrl(getApplicationContext(), url);
			return true;
		}
				
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
	}
	
    @Override
    public void onResume() {
    	super.onResume();    

		// The drawer listener is attached again on every resume.
		ExpandableListView drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
		DrawerHelper.createDrawerListener(this, null, drawerList);
    }
	
    @Override
	public void setContentView(int layoutResID) {
		// Inflating without a parent sends layout ids through the View overload, so they also get
		// the drawer wrapper.
		setContentView(getLayoutInflater().inflate(layoutResID, null, false));
	}

    @Override
	public void setContentView(View content) {
		super.setContentView(DrawerHelper.addNavigationBar(this, content));
		
		// Create drawer
		drawerToggle = DrawerHelper.setupDrawer(this);
		
		// replace the shadow on the main layout with a themed shadow.
		ViewGroup layoutMain = (ViewGroup) findViewById(R.id.layoutMain);
		// Layouts without ads use a different root id. When neither id exists, the shadow is left
		// as it is.
		if (layoutMain == null) layoutMain = (ViewGroup) findViewById(R.id.layoutMainNoAds);
		if (layoutMain != null) {
			layoutMain.setBackgroundResource(UiHelper.resolveThemeDrawable(this, R.attr.toolbarShadow));
		}
	}
	
}
