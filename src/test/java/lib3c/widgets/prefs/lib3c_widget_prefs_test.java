package lib3c.widgets.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.ColorPickerDialog;
import app.core.WidgetInfo;
import ccc71.at.widgets.at_widget_data_1x1;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.widgets.R;
import lib3c.widgets.lib3c_widgets;

@RunWith(RobolectricTestRunner.class)
public class lib3c_widget_prefs_test {

	/**
	 * Opens the settings, then the page of a bound 1x1 data widget as the widget settings screen
	 * does. Each context holds its own AppWidgetManager under Robolectric: the binding is shown to
	 * the application's and to the screen's.
	 */
	private static PreferenceFragmentCompat open(int id, Class<? extends Fragment> page) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_ui_settings ui = Robolectric.buildActivity(lib3c_ui_settings.class, new Intent(app, lib3c_ui_settings.class)).setup().get();
		ShadowLooper.idleMainLooper();
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, at_widget_data_1x1.class);
		info.initialLayout = R.layout.pmw_widget_1x1_s3;
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
		shadowOf(AppWidgetManager.getInstance(ui)).addBoundWidget(id, info);
		lib3c_widget_base_prefs.widget_id = id;
		ui.getSupportFragmentManager().beginTransaction().replace(ccc71.nm.R.id.settings_container, page.newInstance()).commitNow();
		ShadowLooper.idleMainLooper();
		return (PreferenceFragmentCompat) ui.getSupportFragmentManager().findFragmentById(ccc71.nm.R.id.settings_container);
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}

	@Test
	public void pickedTextColorIsSavedForTheWidget() throws Exception {
		PreferenceFragmentCompat page = open(711, lib3c_widget_colors_prefs.class);
		page.findPreference(page.getString(R.string.PREFSKEY_WIDGET_TEXT_COLOR)).performClick();
		ShadowLooper.idleMainLooper();
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		picker.listener.onResult(0xff123456);

		assertEquals(0xff123456, lib3c_widgets.getWidgetTextColor(page.getContext(), 711));
	}

	@Test
	public void dataItemPickedForTheTopSlotIsSaved() throws Exception {
		PreferenceFragmentCompat page = open(712, lib3c_widget_content_prefs.class);
		page.findPreference(page.getString(R.string.PREFSKEY_WIDGET_TOP)).performClick();
		ListView list = null;
		for (int i = 0; i < 2000 && list == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
			list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		}
		assertNotNull(list);
		// the current item (net send) opens its category: pick the connection count
		ListAdapter adapter = list.getAdapter();
		for (int pos = 0; pos < adapter.getCount(); pos++) {
			View row = adapter.getView(pos, null, list);
			if (row.getTag() instanceof WidgetInfo && ((WidgetInfo) row.getTag()).id == 53)
				list.performItemClick(row, pos, adapter.getItemId(pos));
		}
		ShadowLooper.idleMainLooper();

		assertEquals(53, lib3c_widgets.getWidgetTop(page.getContext(), 712));
	}

	@Test
	public void slotAddedBackAfterANewShortcutOpensThePinScreen() throws Exception {
		lib3c_widget_prefs page = (lib3c_widget_prefs) open(714, lib3c_widget_prefs.class);
		String slot2 = page.getString(R.string.PREFSKEY_WIDGET_PIN_SHORTCUT2);
		// no shortcut yet: only the first pin slot shows
		org.junit.Assert.assertNull(page.findPreference(slot2));

		// the shortcut screen returns after adding one
		android.content.pm.ShortcutManager sm = page.requireActivity().getSystemService(android.content.pm.ShortcutManager.class);
		sm.setDynamicShortcuts(java.util.Collections.singletonList(new android.content.pm.ShortcutInfo.Builder(page.requireActivity(), "s1")
				.setShortLabel("One").setIntent(new Intent(Intent.ACTION_VIEW)).build()));
		page.onActivityResult(page.RESULT_ADD_SHORTCUT, android.app.Activity.RESULT_OK, null);

		assertNotNull(page.findPreference(slot2).getOnPreferenceClickListener());
	}
}
