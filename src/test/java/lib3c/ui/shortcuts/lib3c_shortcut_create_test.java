package lib3c.ui.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.core.DrawerHelper;
import app.core.SettingsItem;

@RunWith(RobolectricTestRunner.class)
public class lib3c_shortcut_create_test {
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Opens the picker the way a launcher does for its "add shortcut" list. */
	private static lib3c_shortcut_create open(Intent intent) throws InterruptedException {
		lib3c_shortcut_create picker = Robolectric.buildActivity(lib3c_shortcut_create.class, intent).create().start().resume().get();
		waitFor(() -> picker.listView != null && picker.listView.getExpandableListAdapter() != null);
		return picker;
	}

	private static int groupOf(DrawerHelper drawer, String key) {
		for (int g = 0; g < drawer.groups.length; g++)
			for (int c = 0; c < drawer.getChildrenCount(g); c++)
				if (key.equals(((SettingsItem) drawer.getChild(g, c)).value)) return g * 1000 + c;
		return -1;
	}

	@Test
	public void launcherGetsTheShortcutOfTheChosenItem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_shortcut_create picker = open(new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(app, lib3c_shortcut_create.class));
		DrawerHelper drawer = (DrawerHelper) picker.listView.getExpandableListAdapter();
		assertTrue(drawer.groups.length > 1);

		// a title-only header (id -1) makes no shortcut
		int header = 0;
		while (drawer.groups[header].id != -1) header++;
		picker.onGroupClick(picker.listView, null, header, 0);
		assertFalse(picker.isFinishing());

		int pos = groupOf(drawer, "running");
		SettingsItem item = (SettingsItem) drawer.getChild(pos / 1000, pos % 1000);
		picker.onChildClick(picker.listView, null, pos / 1000, pos % 1000, 0);

		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("ccc71.at.activities.network.at_network_tabs", target.getComponent().getClassName());
		assertEquals("running", target.getStringExtra("ccc71.at.net_id"));
		assertEquals(item.id, target.getIntExtra("ccc71.shortcut.ID", 0));
		assertEquals(item.summary, result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void addToHomePinsTheShortcut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_shortcut_create picker = open(new Intent(app, lib3c_shortcut_create.class).putExtra("add_home", true));
		DrawerHelper drawer = (DrawerHelper) picker.listView.getExpandableListAdapter();
		int pos = groupOf(drawer, "details");
		picker.onChildClick(picker.listView, null, pos / 1000, pos % 1000, 0);

		ShortcutManager sm = app.getSystemService(ShortcutManager.class);
		assertEquals(1, sm.getPinnedShortcuts().size());
		assertEquals("details", sm.getPinnedShortcuts().get(0).getIntent().getStringExtra("ccc71.at.net_id"));
		assertTrue(picker.isFinishing());
	}
}
